/*
 * Checks the error classes' errorType, httpCode and JSON form: the type string each produces, the
 * HTTP code it maps to, and that Jackson writes exactly the expected fields and reads them back.
 */
package com.netease.codewave.nasl.java.definition.error;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BaseErrorTest {

    /**
     * A subclass with no type or code of its own, used to observe the defaults.
     */
    static class PlainError extends BaseError {
        PlainError(String errorMsg) {
            super(errorMsg);
        }
    }

    @Test
    void errorTypeAndHttpCode() {
        assertEquals("nasl.error.SystemIllegalArgumentError", SystemIllegalArgumentError.of("x").errorType);
        // A subclass without its own type falls back to its Java class name, while Error takes an
        // explicit type.
        assertEquals(PlainError.class.getName(), new PlainError("x").getErrorType());
        assertEquals("custom", new Error("custom", "x").getErrorType());
        assertEquals(400, SystemIllegalArgumentError.of("x").httpCode());
        assertEquals(401, new AuthUnAuthorizedError("x").httpCode());
        assertEquals(200, new ProcessError("x").httpCode());
        // The plain subclass gets 200, the same as ProcessError.
        assertEquals(200, new PlainError("x").httpCode());
        assertEquals("denied", new AuthPermissionDeniedError("denied").errorMsg);
    }

    @Test
    void jsonCarriesTypeMessageAndOwnFields() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(InterfaceError.of("down", 502L, "bad gateway"));
        JsonNode node = mapper.readTree(json);
        Set<String> names = new HashSet<>();
        node.fieldNames().forEachRemaining(names::add);
        // Exactly these four fields are expected, so helpers such as httpCode must not appear in
        // the JSON.
        assertEquals(Set.of("errorType", "errorMsg", "statusCode", "responseBody"), names);
        assertEquals("nasl.error.InterfaceError", node.get("errorType").asText());

        InterfaceError back = mapper.readValue(json, InterfaceError.class);
        assertEquals("down", back.getErrorMsg());
        assertEquals(502L, back.getStatusCode());

        JsonNode denied = mapper.readTree(mapper.writeValueAsString(new AuthPermissionDeniedError("no")));
        assertEquals("nasl.error.AuthPermissionDeniedError", denied.get("errorType").asText());
        assertEquals("no", denied.get("errorMsg").asText());
    }
}

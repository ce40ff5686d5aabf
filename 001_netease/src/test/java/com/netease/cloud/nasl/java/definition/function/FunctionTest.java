/*
 * Checks that Function3.invoke passes its three arguments to the lambda in the order given.
 */
package com.netease.cloud.nasl.java.definition.function;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FunctionTest {

    @Test
    void invokeAppliesArgumentsInOrder() {
        assertEquals("a-b-c", Function3.invoke((String x, String y, String z) -> x + "-" + y + "-" + z, "a", "b", "c"));
    }
}

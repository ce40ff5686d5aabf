/*
 * Starts a Spring context that imports SpringEnvironmentConfiguration with auth.token.secret set,
 * then drives LCAPAuthService through mock requests bound to the test thread. Each test issues a
 * token by capturing the cookie written to one response, then binds a new request carrying chosen
 * cookies and checks which user the service reads back. Request binding is thread-static, so it is
 * reset after every test.
 */
package com.netease.lowcode.auth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.netease.lowcode.auth.domain.LCAPUser;
import com.netease.lowcode.auth.util.AuthManagerHelper;
import com.netease.lowcode.auth.util.SpringEnvironmentConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.Cookie;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class LCAPAuthServiceTest {

    private static final String SECRET = "test-secret";
    /**
     * Shared by every test and closed once after all of them have run.
     */
    private static AnnotationConfigApplicationContext context;

    @Configuration
    @Import(SpringEnvironmentConfiguration.class)
    static class App {
    }

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext();
        // addFirst puts this source ahead of the environment's others, so the test secret wins
        // over any auth.token.secret set elsewhere.
        context.getEnvironment().getPropertySources()
                .addFirst(new MapPropertySource("test", Map.of("auth.token.secret", SECRET)));
        context.register(App.class);
        context.refresh();
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void noSecretConfiguredFailsTheStart() {
        AnnotationConfigApplicationContext unconfigured = new AnnotationConfigApplicationContext();
        unconfigured.register(App.class);
        // The same configuration without the property must fail during refresh. The message is
        // read from the innermost cause because Spring wraps it in bean-creation exceptions.
        BeanCreationException e = assertThrows(BeanCreationException.class, unconfigured::refresh);
        assertEquals("auth.token.secret must be set to sign user tokens", e.getMostSpecificCause().getMessage());
    }

    @AfterEach
    void unbind() {
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Binds a new request and response pair to the thread, sets cookies only when some are given,
     * and returns the response so its cookies can be read.
     */
    private static MockHttpServletResponse bind(Cookie... cookies) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (cookies.length > 0) {
            request.setCookies(cookies);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
        return response;
    }

    private static String issueToken(String userId, String userName) {
        LCAPUser user = new LCAPUser();
        user.setUserId(userId);
        user.setUserName(userName);
        // A fresh response is bound, so the only token cookie on it is the one this call writes.
        MockHttpServletResponse response = bind();
        assertTrue(LCAPAuthService.createToken(user));
        return response.getCookie(AuthManagerHelper.TOKEN_NAME).getValue();
    }

    @Test
    void createdTokenGivesBackTheUser() {
        String token = issueToken("42", "alice");
        // signed with the configured secret
        assertEquals("42", JWT.require(Algorithm.HMAC256(SECRET)).build().verify(token).getClaim("userId").asString());

        // The unrelated cookie comes first, which shows that the lookup skips cookies with other
        // names.
        bind(new Cookie("other", "x"), new Cookie(AuthManagerHelper.TOKEN_NAME, token));
        LCAPUser user = LCAPAuthService.getUser();
        assertEquals("42", user.getUserId());
        assertEquals("alice", user.getUserName());
    }

    @Test
    void noValidTokenGivesNoUser() {
        String foreign = JWT.create().withClaim("userId", "42").withClaim("userName", "alice")
                .sign(Algorithm.HMAC256("another-secret"));
        // A real token is split into its header, payload and signature parts.
        String[] parts = issueToken("42", "alice").split("\\.");
        String forgedPayload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"userId\":\"1\",\"userName\":\"admin\"}".getBytes(StandardCharsets.UTF_8));
        // The original header and signature are kept but the payload is replaced, so the signature
        // no longer matches the content.
        String tampered = parts[0] + "." + forgedPayload + "." + parts[2];

        for (String token : new String[]{foreign, tampered, "not-a-token"}) {
            bind(new Cookie(AuthManagerHelper.TOKEN_NAME, token));
            // The token is passed as the assertion message, so a failure shows which of the three
            // inputs was accepted.
            assertNull(LCAPAuthService.getUser(), token);
        }
        // A request with no cookies at all must also give no user.
        bind();
        assertNull(LCAPAuthService.getUser());
    }

    @Test
    void removeTokenClearsTheCookie() {
        String token = issueToken("42", "alice");
        MockHttpServletResponse response = bind(new Cookie(AuthManagerHelper.TOKEN_NAME, token));
        assertTrue(LCAPAuthService.removeToken());

        Cookie cleared = response.getCookie(AuthManagerHelper.TOKEN_NAME);
        assertEquals(0, cleared.getMaxAge());
        assertEquals("/", cleared.getPath());
        // Sending the cleared cookie back gives an empty value, which fails verification, so no
        // user is found.
        bind(cleared);
        assertNull(LCAPAuthService.getUser());
    }
}

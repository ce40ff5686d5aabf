/*
 * Issues, reads and clears a user token kept in a cookie. createToken signs the user's id and name
 * as HMAC-256 JWT claims with the static SECRET and writes the result to the current response.
 * parseToken looks for that cookie on the current request and verifies it. SECRET must be assigned
 * before either call, and both calls need a request bound to the thread through LogicHelper.
 */
package com.netease.lowcode.auth.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.netease.lowcode.annotation.helper.logic.LogicHelper;
import com.netease.lowcode.auth.domain.LCAPUser;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户token工具：token 是以 SECRET 签名的 JWT，放在名为 TOKEN_NAME 的 cookie 中
 */
public class AuthManagerHelper {
    /**
     * token 的 cookie 名
     */
    public static final String TOKEN_NAME = "lcap_auth_token";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";

    /**
     * 签名密钥，由 LCAPAuthService 从 auth.token.secret 设置
     */
    public static String SECRET;

    /**
     * 为用户签发 token，写入当前响应的 cookie
     */
    public static void createToken(LCAPUser lcapUser) {
        String token = JWT.create()
                .withClaim(USER_ID, lcapUser.getUserId())
                .withClaim(USER_NAME, lcapUser.getUserName())
                .sign(Algorithm.HMAC256(SECRET));
        // A max age of -1 makes it a session cookie that the browser does not store after it
        // exits.
        setCookie(token, -1);
    }

    /**
     * 从当前请求的 cookie 读取并校验 token
     * @return 用户信息；请求不带有效 token 时为 null
     */
    public static LCAPUser parseToken() {
        // LogicHelper.getRequest throws IllegalStateException when no request is bound, so this
        // cannot be called outside a request thread.
        Cookie[] cookies = LogicHelper.getRequest().getCookies();
        if (cookies == null) {
            return null;
        }
        // Only the first cookie named TOKEN_NAME counts: if it fails verification, null is
        // returned and any later cookie with the same name is never tried.
        for (Cookie cookie : cookies) {
            if (!TOKEN_NAME.equals(cookie.getName())) {
                continue;
            }
            try {
                // Verification checks the signature against SECRET. A token signed with another
                // key, a token with an altered payload, or a malformed string all throw
                // JWTVerificationException.
                DecodedJWT jwt = JWT.require(Algorithm.HMAC256(SECRET)).build().verify(cookie.getValue());
                LCAPUser user = new LCAPUser();
                user.setUserId(jwt.getClaim(USER_ID).asString());
                user.setUserName(jwt.getClaim(USER_NAME).asString());
                return user;
            } catch (JWTVerificationException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 让客户端删除 token cookie
     */
    public static void removeToken() {
        // Max age 0 tells the client to delete the cookie. Because setCookie always uses path "/",
        // this cookie replaces the one set at creation.
        setCookie("", 0);
    }

    private static void setCookie(String value, int maxAge) {
        Cookie cookie = new Cookie(TOKEN_NAME, value);
        cookie.setPath("/");
        cookie.setMaxAge(maxAge);
        // Null leaves the response's content type as it is.
        HttpServletResponse response = LogicHelper.getResponse(null);
        response.addCookie(cookie);
    }
}

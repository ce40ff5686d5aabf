package com.netease.lowcode.annotation.helper.logic;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LogicHelper {

    /**
     * Reads the response from the request bound to the current thread and gives it the content
     * type, unless that is null. Throws IllegalStateException when called outside a request.
     */
    public static HttpServletResponse getResponse(String contentType) {
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
        if (response != null && contentType != null) {
            response.setContentType(contentType);
        }
        return response;
    }

    /**
     * Throws ClassCastException if the bound attributes are not servlet-based.
     */
    public static HttpServletRequest getRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}

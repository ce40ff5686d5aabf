/*
 * Checks the static helpers shared across modules. OverriddenFrameworkHelper is expected to build
 * bean and method names from a logic name and a library name, and to send calls to whatever
 * TargetBeanLoader was installed. LogicHelper is expected to reach the request and response bound
 * to the current thread. The logic handler's default methods are also checked. Both request
 * binding and the loader are static state, so each test clears them afterwards.
 */
package com.netease.lowcode.annotation;

import com.netease.lowcode.annotation.context.LogicContext;
import com.netease.lowcode.annotation.handler.LCAPAnnotationHandlerAdvise;
import com.netease.lowcode.annotation.handler.LCAPLogicAnnotationHandler;
import com.netease.lowcode.annotation.helper.logic.LogicHelper;
import com.netease.lowcode.annotation.helper.provider.OverriddenFrameworkHelper;
import com.netease.lowcode.annotation.helper.provider.TargetBeanLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HelperTest {

    @AfterEach
    void reset() {
        // Without this reset, a request bound by one test would leak into the next, and the
        // "outside a request" checks would then pass or fail depending on test order.
        RequestContextHolder.resetRequestAttributes();
        OverriddenFrameworkHelper.setTargetBeanLoader(null);
    }

    @Test
    void overriddenNamesAndCallsReachTheLoader() {
        // The library name "my-lib" becomes "My_lib": its first letter is upper-cased and the
        // hyphen turned into an underscore, then appended after "Overridden".
        assertEquals("saveOverriddenMy_lib", OverriddenFrameworkHelper.getInvokeMethodName("save", "my-lib"));
        // The method part "Save" is lower-cased to "save" here, so both spellings give the same
        // service variable name.
        assertEquals("saveOverriddenMy_libCustomizeService",
                OverriddenFrameworkHelper.getInvokeServiceVarName("Save", "my-lib"));

        List<Object> calls = new ArrayList<>();
        OverriddenFrameworkHelper.setTargetBeanLoader(new TargetBeanLoader() {
            public Object load(String beanName) {
                calls.add(beanName);
                return "bean";
            }

            public Object invoke(String className, String methodName, Object... args) {
                calls.add(className + "." + methodName + List.of(args));
                return "result";
            }
        });
        // Traced in the recorded calls: className is the service variable name, methodName is the
        // method name, and the varargs 1 and "a" reach invoke unchanged.
        assertEquals("result", OverriddenFrameworkHelper.invokeOverriddenMethod0("save", "my-lib", 1, "a"));
        assertEquals("bean", OverriddenFrameworkHelper.getBean("someBean"));
        assertEquals(List.of("saveOverriddenMy_libCustomizeService.saveOverriddenMy_lib[1, a]", "someBean"), calls);
    }

    @Test
    void logicHelperInsideAndOutsideARequest() {
        // With nothing bound to the thread, both accessors throw IllegalStateException rather than
        // returning null.
        assertThrows(IllegalStateException.class, LogicHelper::getRequest);
        assertThrows(IllegalStateException.class, () -> LogicHelper.getResponse("text/plain"));

        MockHttpServletRequest request = new MockHttpServletRequest();
        MockHttpServletResponse response = new MockHttpServletResponse();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
        assertSame(request, LogicHelper.getRequest());
        assertSame(response, LogicHelper.getResponse("text/plain"));
        // A null content type returns the same response and leaves the type set by the previous
        // call in place, so "text/plain" still holds.
        assertSame(response, LogicHelper.getResponse(null));
        assertEquals("text/plain", response.getContentType());
    }

    @Test
    void logicHandlerDefaults() {
        LCAPLogicAnnotationHandler<LCAPLogicAnnotation> handler = new LCAPLogicAnnotationHandler<>() {
            public Boolean report(List<LogicContext<LCAPLogicAnnotation>> logicContexts) {
                return true;
            }

            public Object handle(Object[] args, Object target, LogicContext<LCAPLogicAnnotation> logicContext) {
                return args[0];
            }

            public Class<? extends LCAPAnnotation> consume() {
                return LCAPLogicAnnotation.class;
            }
        };
        LCAPAnnotationHandlerAdvise[] advises = handler.advises();
        assertArrayEquals(new LCAPAnnotationHandlerAdvise[]{LCAPAnnotationHandlerAdvise.AFTER}, advises);
        // Changing the returned array must not change what the next call returns, so advises() has
        // to give a new array each time.
        advises[0] = LCAPAnnotationHandlerAdvise.BEFORE;
        assertEquals(LCAPAnnotationHandlerAdvise.AFTER, handler.advises()[0]);
        assertEquals(0, handler.order());
        assertNull(handler.annotationConfig("any"));
    }
}

/*
 * Handler tied to the Mask annotation through consume. report accepts the annotated logics only
 * when each one sets an Integer "keep" property, and handle then masks the text of the value it
 * receives as target.
 */
package com.netease.lowcode.example;

import com.netease.lowcode.annotation.LCAPLogicAnnotation;
import com.netease.lowcode.annotation.context.LogicContext;
import com.netease.lowcode.annotation.handler.LCAPLogicAnnotationHandler;
import org.springframework.stereotype.Component;

import java.util.List;

/**
 * A logic annotation handler: after the logic runs, masks its result but for the first "keep"
 * characters (an annotation property).
 */
@Component
public class MaskHandler implements LCAPLogicAnnotationHandler<MaskHandler.Mask> {

    public static class Mask extends LCAPLogicAnnotation {
    }

    @Override
    public Class<Mask> consume() {
        return Mask.class;
    }

    @Override
    public Boolean report(List<LogicContext<Mask>> logicContexts) {
        return logicContexts.stream().allMatch(c -> c.getAnnotationProperties().get("keep") instanceof Integer);
    }

    @Override
    public Object handle(Object[] args, Object target, LogicContext<Mask> logicContext) {
        String result = String.valueOf(target);
        // Keep is capped at the text's length: keep 2 on "secret" gives "se****", while keep 4 on
        // "abc" returns "abc" unchanged.
        int keep = Math.min((Integer) logicContext.getAnnotationProperties().get("keep"), result.length());
        return result.substring(0, keep) + "*".repeat(result.length() - keep);
    }
}

package com.netease.lowcode.core;

import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;

/**
 * Implementations write into the shared ordered map. roundEnv may be null when called while
 * NaslCollection is being constructed.
 */
public interface NaslCollector {

    /**
     * 收集并解析Element数据
     *
     * @param roundEnv      运行环境信息
     * @param processingEnv 注解处理环境
     * @param collection    当前的收集器集合
     * @param element       当前处理的元素
     * @param collected     收集的数据
     */
    void resolveAndPut(RoundEnvironment roundEnv, ProcessingEnvironment processingEnv, NaslCollection collection, Element element, Map<String, Object> collected);

    /**
     * 是否支持该element类型的解析
     *
     * @param element element
     * @return true支持/false不支持
     */
    default boolean isSupportElement(Element element) {
        return Boolean.TRUE;
    }

    /**
     * 是否将当前Collector从前置收集器中移除
     *
     * @return true删除/false不删除
     */
    default boolean shouldDelete() {
        // Checked after every collect call. Returning true removes a before-collector for good.
        return Boolean.FALSE;
    }

}

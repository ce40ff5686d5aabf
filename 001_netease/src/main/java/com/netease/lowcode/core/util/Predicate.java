package com.netease.lowcode.core.util;

/**
 * This is not java.util.function.Predicate; its single method is evaluate, not test.
 */
@FunctionalInterface
public interface Predicate<T> {
    /**
     * 使用谓词来评估此对象。
     *
     * @param object 要评估的对象
     * @return <code>true</code> 如果谓词命中对象，否则 <code>false</code>
     */
    boolean evaluate(T object);
}

package com.netease.lowcode.core.util;

/**
 * A consumer of four arguments.
 */
@FunctionalInterface
public interface QuaConsumer<A, B, C, D> {
    void accept(A a, B b, C c, D d);
}

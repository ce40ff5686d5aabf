/*
 * Serializable zero-argument function that is also a Supplier; the static invoke calls get and
 * returns its result.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;
import java.util.function.Supplier;

@FunctionalInterface
public interface Function0<R> extends Supplier<R>, Serializable {
  static<R> R  invoke(Function0<R> function) {
    return function.get();
  }
}

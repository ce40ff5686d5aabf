/*
 * Serializable one-argument function that is also a java.util.function.Function; the static invoke
 * applies it to t and returns the result.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;
import java.util.function.Function;

@FunctionalInterface
public interface Function1<T, R> extends Function<T,R>, Serializable {

  static<T, R> R  invoke(Function1<T, R> function, T t) {
    return function.apply(t);
  }

}

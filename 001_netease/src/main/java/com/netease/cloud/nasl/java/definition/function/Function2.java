/*
 * Serializable two-argument function that is also a BiFunction, so it inherits andThen; the static
 * invoke applies it to t1 and t2 and returns the result.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;
import java.util.function.BiFunction;

@FunctionalInterface
public interface Function2<T1, T2, R> extends BiFunction<T1, T2, R>, Serializable {

  static <T1, T2, R> R invoke(Function2<T1, T2, R> function, T1 t1, T2 t2) {
    return function.apply(t1, t2);
  }
}

/*
 * Serializable four-argument function that declares its own apply; the static invoke forwards all
 * four arguments in order and returns the result, and there are no composition helpers.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;

@FunctionalInterface
public interface Function4<T1, T2, T3, T4, R> extends Serializable {

  R apply(T1 t1, T2 t2, T3 t3, T4 t4);

  static <T1, T2, T3, T4, R> R invoke(Function4<T1, T2, T3, T4, R> function, T1 t1, T2 t2, T3 t3, T4 t4) {
    return function.apply(t1, t2, t3, t4);
  }
}

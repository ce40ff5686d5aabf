/*
 * Serializable five-argument function with a single abstract apply, so a lambda fits it; the
 * static invoke passes t1 through t5 to apply in order and returns its result.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;

@FunctionalInterface
public interface Function5<T1, T2, T3, T4, T5, R> extends Serializable {

  R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);

  static <T1, T2, T3, T4, T5, R> R invoke(Function5<T1, T2, T3, T4, T5, R> function, T1 t1, T2 t2, T3 t3, T4 t4, T5 t5) {
    return function.apply(t1, t2, t3, t4, t5);
  }
}

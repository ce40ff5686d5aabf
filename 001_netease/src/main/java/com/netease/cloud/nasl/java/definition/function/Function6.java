/*
 * Serializable six-argument function with one abstract apply; a lambda assigned to it is
 * serializable when its captured values are, and the static invoke forwards t1 to t6 to apply.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;

@FunctionalInterface
public interface Function6<T1, T2, T3, T4, T5, T6, R> extends Serializable {

  R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);

  static <T1, T2, T3, T4, T5, T6, R> R invoke(Function6<T1, T2, T3, T4, T5, T6, R> function, T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6) {
    return function.apply(t1, t2, t3, t4, t5, t6);
  }
}

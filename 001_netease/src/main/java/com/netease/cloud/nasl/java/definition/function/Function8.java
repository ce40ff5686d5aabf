/*
 * Serializable eight-argument function with one abstract apply and no composition methods; the
 * static invoke forwards t1 through t8 in order to apply and returns whatever that call gives.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;

@FunctionalInterface
public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> extends Serializable {

  R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);

  static <T1, T2, T3, T4, T5, T6, T7, T8, R> R invoke(Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function, T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8) {
    return function.apply(t1, t2, t3, t4, t5, t6, t7, t8);
  }
}

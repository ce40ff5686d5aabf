/*
 * Serializable seven-argument function whose single abstract apply makes it a lambda target; it
 * extends no java.util.function type, and the static invoke passes t1 through t7 to apply in
 * order.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;

@FunctionalInterface
public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> extends Serializable {

  R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);

  static <T1, T2, T3, T4, T5, T6, T7, R> R invoke(Function7<T1, T2, T3, T4, T5, T6, T7, R> function, T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7) {
    return function.apply(t1, t2, t3, t4, t5, t6, t7);
  }
}

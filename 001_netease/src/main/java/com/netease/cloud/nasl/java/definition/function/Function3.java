/*
 * Serializable three-argument function that declares its own apply, since no java.util.function
 * type takes three inputs; invoke forwards the arguments to it.
 */
package com.netease.cloud.nasl.java.definition.function;

import java.io.Serializable;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> extends Serializable {

  R apply(T1 t1, T2 t2, T3 t3);

  static <T1, T2, T3, R> R invoke(Function3<T1, T2, T3, R> function, T1 t1, T2 t2, T3 t3) {
    return function.apply(t1, t2, t3);
  }
}

/*
 * Iterator that reset rewinds so iteration starts over from the beginning.
 */
package com.netease.lowcode.core.util;

import java.util.Iterator;

public interface ResettableIterator<E> extends Iterator<E> {

    /**
     * 重置迭代器，以便从头开始。
     */
    void reset();
}

/*
 * A callback that takes one argument of type T and returns nothing.
 */
package com.altero.pugpigbolt.util;

/**
 * A callback that takes one value.
 */
public interface IRunnableWith<T>
{
    void run(T param);
}

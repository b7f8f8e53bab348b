/*
 * A callback that takes one argument of type P and returns an R.
 */
package com.altero.pugpigbolt.util;

/**
 * A callback that takes one value and returns a result.
 */
public interface ICallableWith<R, P>
{
    R call(P param);
}

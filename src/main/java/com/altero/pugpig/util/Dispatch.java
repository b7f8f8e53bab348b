/*
 * Finds methods by name through reflection, caches them, calls them with callee exceptions
 * unwrapped, and hands out Android handlers for the main looper or the calling thread's looper.
 * method() walks from a class up through its superclasses for a zero- or one-argument method whose
 * parameter fits, makes it accessible and caches it for invokeMethod(). Invocation wraps a target,
 * method and optional argument in a Runnable that removes itself from the shared invocations list
 * when done.
 */
package com.altero.pugpig.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;

public class Dispatch {

	/**
	 * The cache key joins class name, method name, parameter type name ("#" for none) and the
	 * exact flag, so lookups differing only in the flag are cached apart; the class lock taken by
	 * synchronized also guards cachedMethods.
	 */
	public static synchronized Method method(Class cls, String name, Class param, boolean exactParam) {
		final String key = cls.getName() +
				name +
				(param == null ? "#" : param.getName()) +
				exactParam;

		Method selector = cachedMethods.get(key);
		if(selector != null) {
			return selector;
		}

		// Walk up the class hierarchy looking for a matching zero- or one-argument method
		boolean invokeWithParam = false;
		Class current = cls;
		// The walk stops at the first class, most derived first, where any candidate was chosen,
		// even a fallback, so a better match in a superclass is never seen.
		while(selector == null && current != null) {
			for(Method method : current.getDeclaredMethods()) {
				if(method.getName().equals(name) == false) {
					continue;
				}

				Class<?> params[] = method.getParameterTypes();
				if(params.length == 0) {
					if(param == null) {
						selector = method;
						break;
					} else if(exactParam && invokeWithParam == false) {
						selector = method;
					}
				}
				if(params.length != 1) {
					continue;
				}
				Class methodParam = params[0];
				if(methodParam == param) {
					selector = method;
					break;
				}
				if(param == null || methodParam.isAssignableFrom(param)) {
					// A second assignable one-argument overload in the same class counts as
					// ambiguous and fails.
					if(invokeWithParam) {
						throw(new NoSuchMethodError(describeMethod(cls, name, param)));
					}
					selector = method;
					invokeWithParam = true;
				}
			}
			current = current.getSuperclass();
		}

		if(selector == null) {
			throw(new NoSuchMethodError(describeMethod(cls, name, param)));
		}

		selector.setAccessible(true);

		// Past 256 entries the whole cache is emptied, not trimmed.
		if(cachedMethods.size() > 256) {
			Helper.Log("Dispatch cache size exceeded");
			cachedMethods.clear();
		}
		cachedMethods.put(key, selector);

		return selector;
	}

	public static Object invokeMethod(Method method, Object inst, Object... params) {
		try {
			return(method.invoke(inst, params));
		} catch (IllegalAccessException e) {
			throw(new Error(e));
		} catch (InvocationTargetException e) {
			// Runtime exceptions from the callee pass through unchanged; checked exceptions and
			// errors arrive wrapped in UndeclaredThrowableException.
			Throwable cause = e.getTargetException();
			if(cause instanceof RuntimeException) {
				throw((RuntimeException)cause);
			}
			throw(new UndeclaredThrowableException(cause));
		}
	}

	public static String describeMethod(Class cls, String name, Class... params) {
		StringBuilder paramDesc = new StringBuilder();
		if(params != null) {
			for(int i = 0; i < params.length; ++i) {
				if(i != 0) {
					paramDesc.append(", ");
				}
				// A null type prints as "null", e.g. Foo.bar(null) when no parameter type was
				// given.
				paramDesc.append(params[i] == null ? "null" : params[i].getName());
			}
		}
		return(String.format("%s.%s(%s)", cls.getName(), name, paramDesc));
	}

	private final static ArrayList<Invocation> invocations = new ArrayList<>();
	private final static HashMap<String, Method> cachedMethods = new HashMap<>();

	private static Handler mainQueue = null;
	private final static Object mainQueueLock = new Object();
	private static Handler globalQueue = null;
	private final static Object globalQueueLock = new Object();

	public static Handler mainQueue() {
		synchronized (mainQueueLock) {
			if (mainQueue == null) {
				mainQueue = new Handler(Looper.getMainLooper());
			}
			return (mainQueue);
		}
	}

	public static Handler currentQueue() {
		Looper looper = Looper.myLooper();
		// A thread with no looper of its own gets the main queue.
		if (looper == null || looper == Looper.getMainLooper()) {
			return (mainQueue());
		} else {
			// Threads with their own looper get a new Handler on every call.
			return (new Handler(looper));
		}
	}

    private static class Invocation {
		public final Object target;
		public final Method selector;
		public final Object object;

		public final Runnable runnable;

		Invocation(Object target, Method selector, Object object) {
			this.target = target;
			this.selector = selector;
			this.object = object;
			runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Class<?> params[] = selector.getParameterTypes();
						int paramsCount = params.length;
						// A method with more than one parameter is not called, yet finally still
						// removes the entry.
						if (paramsCount == 0) {
							invokeMethod(selector, Invocation.this.target);
						} else if (paramsCount == 1) {
							invokeMethod(selector, Invocation.this.target, Invocation.this.object);
						}
					} finally {
						synchronized (invocations) {
							invocations.remove(Invocation.this);
						}
					}
				}
			};
		}
    }
}

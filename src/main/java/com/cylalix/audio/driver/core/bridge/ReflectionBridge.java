/*
 * Reaches a class held in implClass through reflection, so that class need not be linked at
 * compile time. createInstance forwards two ints to that class's static createInstance, while
 * pushSamples smooths the samples in place, fetches the object from its static getInstance and
 * passes the array to its appendDate method. Each reflective failure is printed and swallowed.
 */
package com.cylalix.audio.driver.core.bridge;

import com.cylalix.audio.driver.core.util.FrameCodec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 利用反射操作另一个包定义的类，主要是创建某对象从而产生初始化设置，调用某些可见性的方法
 */
public class ReflectionBridge {
	private static ImplHandle bridgeHandle;
	// 类对象
	public static Class implClass;
	public static int loadedVersion = -1;

	/**
	 * 通过反射调用实现类的静态 createInstance 方法
	 */
	public static synchronized Object createInstance(final int sampleOffset,
			final int frameSize) {
		if (implClass == null) {
			return null;
		}
		try {
			// Only methods declared on implClass itself with an (int, int) signature are found; a
			// missing method or a throw inside it gives null.
			final Method m = implClass.getDeclaredMethod("createInstance",
					new Class[] { int.class, int.class });
			return m.invoke(implClass, sampleOffset, frameSize);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Looks the method up on every call and lets exceptions reach the caller; it needs implClass
	 * non-null, which pushSamples checks first.
	 */
	private static synchronized Object getImplInstance()
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		final Method m = implClass.getDeclaredMethod("getInstance",
				new Class[] {});
		return m.invoke(implClass, new Object[] {});
	}

	public static void pushSamples(final short[] data) {
		if (implClass == null) {
			return;
		}
		try {
			// The caller's array is changed before the instance is fetched, so it stays smoothed
			// even if a later reflective step fails.
			FrameCodec.smooth(data, 0, data.length);
			final Object o = getImplInstance();
			final Method m = implClass.getDeclaredMethod("appendDate",
					new Class[] { short[].class });
			m.invoke(o, new Object[] { data });
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}

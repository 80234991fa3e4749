/*
 * Calls a named method through reflection: statically when given a Class or a class-name String,
 * and on the object itself otherwise. Every failure is logged and reported as a null return.
 */
package com.cylalix.audio.device.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

	private static String TAG = "ReflectUtils";

	/**
	 * 通过反射执行类中的静态方法或实例方法
	 * 
	 * @param methodName
	 *            方法名
	 * @param target
	 *            执行目标 为Class或String(包全路径类名)时为静态方法 为执行目标Object时则为实例方法
	 * @param args
	 *            参数
	 * @param classes
	 *            参数类型
	 * @return 方法的返回值，失败时为 null
	 */
	public static Object invokeMethod(String methodName, Object target,
			Object[] args, Class<?>... classes) {
		Object obj = null;
		// A null target or a null or empty method name returns null without any lookup.
		if (target != null && methodName != null && !methodName.equals("")) {
			Class<?> clz = null;
			try {
				// For the static cases obj is the Class object. Method.invoke ignores the receiver
				// for a static method.
				if (target instanceof Class) {
					clz = (Class<?>) target;
					obj = clz;
				} else if (target instanceof String) {
					clz = Class.forName(String.valueOf(target));
					obj = clz;
				} else {
					clz = target.getClass();
					obj = target;
				}
				if (clz != null && obj != null) {
					Method method = clz
							.getDeclaredMethod(methodName, classes);
					if (method != null) {
						method.setAccessible(true);
						return method.invoke(obj, args);
					}

				} else {
					return null;
				}
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "class " + clz.getName() + " has no method <"
						+ methodName + ">(" + classes.getClass() + ")");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e(TAG, "class " + clz.getName() + " call method <"
						+ methodName + ">(" + classes.getClass()
						+ ") cause IllegalAccessException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				if (clz != null) {
					Log.e(TAG, "class " + clz.getName() + " call method <"
							+ methodName + ">(" + classes.getClass()
							+ ") cause IllegalArgumentException");
				}
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.e(TAG, "class " + clz.getName() + " call method <"
						+ methodName + ">(" + classes.getClass()
						+ ") cause InvocationTargetException");
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "class " + target + " not found!");
				e.printStackTrace();
			}

		}
		return null;
	}

}

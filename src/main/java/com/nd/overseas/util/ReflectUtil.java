/*
 * Calls methods and constructors by name through reflection, caching Class and Method objects in
 * one static map of weak references. Class entries are keyed by class name and Method entries by
 * buildMethodKey, whose keys always contain "(" and so never match an ordinary class name.
 * invokeMethod and invokeStaticMethod first try a cached Method. All three methods then use a
 * cached Class, or reload it with Class.forName when it was never stored or the collector has
 * cleared it. Every exception is swallowed and turned into null, so a failure looks the same as a
 * method that returns null.
 */
package com.nd.overseas.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射工具类，缓存已加载的类和方法
 * 
 */
public class ReflectUtil {

	private static Map<String, WeakReference<Object>> classCache = new HashMap<String, WeakReference<Object>>();

	/**
	 * For example, ("a.B", "run", {int.class, String.class}) gives
	 * "a.B.run(int,java.lang.String)"; null entries are skipped, and a null array gives
	 * "a.B.run()".
	 */
	private static String buildMethodKey(String clazz, String name,
			Class<?>[] parameterTypes) {
		StringBuilder sb = new StringBuilder();
		sb.append(clazz);
		sb.append(".").append(name).append("(");
		boolean hasParam = false;
		if (parameterTypes != null) {
			int len = parameterTypes.length;
			Class<?> param;
			for (int i = 0; i < len; i++) {
				param = parameterTypes[i];
				if (param != null) {
					hasParam = true;
					sb.append(param.getName()).append(",");
				}
			}
		}
		if (hasParam) {
			// 去掉末尾的逗号
			sb.setLength(sb.length() - 1);
		}
		sb.append(")");

		return sb.toString();
	}

	public static Object invokeMethod(Object obj, String methodName,
			Class<?>[] parameterTypes, Object... args) {
		if (obj == null) {
			return null;
		}

		String className = obj.getClass().getName();
		Object target = null;
		String key = buildMethodKey(className, methodName, parameterTypes);

		WeakReference<Object> ref = classCache.get(key);
		try {
			if (ref != null) {
				target = ref.get();
				if (target instanceof Method) {
					return ((Method) target).invoke(obj, args);
				}
			}

			ref = classCache.get(className);
			if (ref != null) {
				target = ref.get();
			}

			if (!(target instanceof Class<?>)) {
				target = Class.forName(className);
				classCache.put(className, new WeakReference<Object>(target));
			}
			// getDeclaredMethod searches only the runtime class of obj, so a method declared only
			// in a superclass is not found and null is returned.
			Method method = ((Class<?>) target).getDeclaredMethod(methodName,
					parameterTypes);
			classCache.put(key, new WeakReference<Object>(method));

			return method.invoke(obj, args);
		} catch (Exception e) {
		}

		return null;
	}

	public static Object newInstance(String className,
			Class<?>[] parameterTypes, Object... args) {
		Object target = null;
		WeakReference<Object> ref = classCache.get(className);
		try {
			if (ref != null) {
				target = ref.get();
			}

			if (!(target instanceof Class<?>)) {
				target = Class.forName(className);
				classCache.put(className, new WeakReference<Object>(target));

			}

			// Only public constructors are found, and the Constructor itself is not cached, only
			// the Class.
			Constructor<?> con = ((Class<?>) target)
					.getConstructor(parameterTypes);

			return con.newInstance(args);
		} catch (Exception e) {
		}
		return null;
	}

	public static Object invokeStaticMethod(String className, String methodName,
			Class<?>[] parameterTypes, Object... args) {
		Object result = null;
		String key = buildMethodKey(className, methodName, parameterTypes);

		WeakReference<Object> ref = classCache.get(key);
		try {
			if (ref != null) {
				result = ref.get();
				if (result instanceof Method) {
					return ((Method) result).invoke(null, args);
				}
			}

			// Here result holds the WeakReference and is then replaced by its referent, or stays
			// null.
			result = classCache.get(className);
			if (result != null) {
				result = ((WeakReference<?>) result).get();
			}

			if (!(result instanceof Class<?>)) {
				result = Class.forName(className);
				classCache.put(className, new WeakReference<Object>(result));
			}
			Method method = ((Class<?>) result).getDeclaredMethod(methodName,
					parameterTypes);
			classCache.put(key, new WeakReference<Object>(method));

			return method.invoke(null, args);
		} catch (Exception e) {
		}

		return null;
	}
}

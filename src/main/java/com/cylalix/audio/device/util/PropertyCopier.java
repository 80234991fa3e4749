package com.cylalix.audio.device.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies each field of the source into the target field of the same name and type; fields only
 * one side has are skipped.
 */
public class PropertyCopier {

	public static void copyProperties(Object target, Object source) {
		if (target == null || source == null) {
			return;
		}
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				Field from = findField(source.getClass(), field.getName());
				if (from == null || !field.getType().isAssignableFrom(from.getType())) {
					continue;
				}
				try {
					from.setAccessible(true);
					field.setAccessible(true);
					field.set(target, from.get(source));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Field findField(Class<?> c, String name) {
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				if (!Modifier.isStatic(field.getModifiers())) {
					return field;
				}
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}

/*
 * Reads the class of a type argument from a field's declared generic type; a field that is not
 * parameterized yields Object.class.
 */
package com.netease.iplay.leaf.lib.util;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具类
 *
 */
public class GenericUtil {

	public static Class<?> getGenericClass(Field field, int index) {
		Class<?> clazz = Object.class;
		Type generic = field.getGenericType();
		if (generic instanceof ParameterizedType) {// 集合泛型
			Type[] ts = ((ParameterizedType) generic).getActualTypeArguments();
			if (index >= ts.length || index < 0) {
				// An index outside the argument list throws rather than returning a default.
				throw new RuntimeException("你输入的索引" + (index < 0 ? "不能小于0" : "超出了参数的总数"));
			}
			// Works only when the argument is a plain class; a wildcard or a nested type such as
			// List<List<String>> fails this cast with ClassCastException.
			clazz = (Class<?>) ts[index];
		}
		return clazz;
		
	}
	
	public static Class<?> getGenericClass(Field field) {
		// Uses the first type argument, e.g. a List<String> field gives String.class.
		return getGenericClass(field, 0);
	}
}

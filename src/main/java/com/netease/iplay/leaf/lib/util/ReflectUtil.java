/*
 * Collects declared fields by reflection. getAllFields walks the whole superclass chain, giving
 * subclass fields first. getFieldsWithSuper adds only the direct superclass's fields. For C
 * extends B extends A, the first gives C, B and A fields, the second only C and B.
 */
package com.netease.iplay.leaf.lib.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 反射工具类
 *
 */
public abstract class ReflectUtil {
	
	/**
	 * 列出类及其父类的所有字段
	 * @param clazz 要列出字段的类
	 * @return 字段列表
	 */
	public static List<Field> getAllFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// do-while reads clazz before any null check, so the argument must not be null; the loop
		// stops when getSuperclass returns null.
		do{
			Field[] field = clazz.getDeclaredFields();
			if( field != null) {
				fields.addAll(Arrays.asList(field));
			}
			clazz = clazz.getSuperclass();
		}while(clazz != null);
		return fields;
	}
    
	/**
	 * 获得类及父类的所有field
	 * @param clazz 类
	 * @return 类及父类的所有field
	 */
    public static Field[] getFieldsWithSuper(Class<?> clazz) {
    	Field fs[] = clazz.getDeclaredFields();
		Class<?> sclazz = clazz.getSuperclass();
		if (sclazz != null) {
			Field sfs[] = sclazz.getDeclaredFields();
			// When the superclass declares no fields, the class's own array is returned as is.
			if (sfs != null && sfs.length > 0) {
				Field afs[] = new Field[fs.length + sfs.length];
				System.arraycopy(fs, 0, afs, 0, fs.length);
				System.arraycopy(sfs, 0, afs, fs.length, sfs.length);
				return afs;
			}
		}
		return fs;
    }
	
}

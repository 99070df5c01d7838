/*
 * Maps org.json data onto plain Java objects by reflection. The getX helpers return a default or
 * null for a missing, JSON-null or unreadable value, and log any failure. toBean creates the class
 * through its no-argument constructor and walks the fields of the class and its superclasses from
 * ReflectUtil. It matches each field by name or upper-case name and reads the value by field type,
 * or by a @ConvertWith converter's target type. Containers go through toList, toArray,
 * toPrimitiveArray or toMap. A field that fails is logged and skipped, so a partly filled bean can
 * come back.
 */
package com.netease.iplay.leaf.lib.util;

import android.util.Log;

import com.netease.iplay.leaf.lib.util.convert.ConvertWith;
import com.netease.iplay.leaf.lib.util.convert.Converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转换工具类
 */
public class JsonUtil {

	public static String getString(JSONObject json, String name) {
		// The cast picks the three-argument overload.
		return getString(json, name, (String) null);
	}

	public static String getString(JSONObject json, String name, String defaultValue) {
		String v = null;
		// Checks presence and JSON null first, so a null member returns the default rather than
		// the text "null".
		if (json != null && json.has(name) && !json.isNull(name)) {
			try {
				v = json.getString(name);
			} catch (Exception e) {
				Log.e("JsonUtil",e.getMessage(),e);
			}
		}
		return v != null ? v : defaultValue;
	}

	public static int getInt(JSONObject json, String name, int defaultValue) {
		Integer v = null;
		if (json != null && json.has(name) && !json.isNull(name)) {
			try {
				v = json.getInt(name);
			} catch (Exception e) {
				Log.e("JsonUtil",e.getMessage(),e);
			}
		}
		// v stays null when getInt throws, e.g. {"n":"abc"} logs and returns defaultValue.
		return v == null ? defaultValue : v;
	}

	public static JSONObject getJSONObject(JSONObject json, String name) {
		JSONObject jo = null;
		if (json != null && json.has(name) && !json.isNull(name)) {
			try {
				jo = json.getJSONObject(name);
			} catch (Exception e) {
				Log.e("JsonUtil",e.getMessage(),e);
			}
		}
		return jo;
	}

	public static Object getObject(JSONObject json, String name) {
		Object obj = null;
		if (json != null && json.has(name) && !json.isNull(name)) {
			try {
				obj = json.get(name);
			} catch (Exception e) {
				Log.e("JsonUtil",e.getMessage(),e);
			}
		}
		return obj;
	}

	public static <T> T getBean(JSONObject json, String name, Class<T> cls) {
		// A missing nested object gives null from getJSONObject, and toBean then returns null.
		return toBean(getJSONObject(json, name), cls);
	}

	public static <T> List<T> toList(JSONArray json, Class<T> cls) {
		List<T> list = null;
		if (json != null && cls != null) {
			int size = json.length();
			list = new ArrayList<T>(size);
			for (int i = 0; i < size; i++) {
				// The first null element ends the list, e.g. [1,null,3] gives a one-element list.
				if (json.isNull(i)) break;
				try {
					Object obj = json.get(i);
					// Nested objects become beans of cls, numbers become Long or Float when cls
					// asks for them, and any other value is added unchanged.
					if (JSONObject.class.isInstance(obj)) {
						obj = toBean((JSONObject) obj, cls);
					} else if (obj instanceof Number) {
						if (Long.class == cls) {
							obj = ((Number) obj).longValue();
						} else if (Float.class == cls) {
							obj = ((Number) obj).floatValue();
						}
					}
					// The cast is unchecked at run time, so the list can hold elements that are
					// not T.
					list.add((T) obj);
				} catch (Exception e) {
					Log.e("JsonUtil",e.getMessage(),e);
				}
			}
		}
		return list;
	}
	
	public static <T> T[] toArray(JSONArray json, Class<T> cls) {
		T[] array = null;
		if(json != null && cls != null) {
			List<T> list = toList(json, cls);
			// Sized from the list, which can be shorter than the JSON array when a null element
			// stopped the loop.
			array = list.toArray((T[]) Array.newInstance(cls, list.size()));
		}
		return array;
	}

	private static Object toPrimitiveArray(JSONArray json, Class<?> componentType) throws JSONException {
		int size = json.length();
		Object array = Array.newInstance(componentType, size);
		for (int i = 0; i < size; i++) {
			// Each element goes through the org.json getter for the component type; an element
			// that cannot be converted throws JSONException to the caller, and toBean catches it
			// for that field.
			if (int.class == componentType) {
				Array.setInt(array, i, json.getInt(i));
			} else if (long.class == componentType) {
				Array.setLong(array, i, json.getLong(i));
			} else if (double.class == componentType) {
				Array.setDouble(array, i, json.getDouble(i));
			} else if (float.class == componentType) {
				Array.setFloat(array, i, (float) json.getDouble(i));
			} else if (boolean.class == componentType) {
				Array.setBoolean(array, i, json.getBoolean(i));
			} else if (short.class == componentType) {
				Array.setShort(array, i, (short) json.getInt(i));
			} else {
				Array.set(array, i, json.get(i));
			}
		}
		return array;
	}

	public static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = null;
		// Also rejects the JSONObject.NULL sentinel, which gives null.
		if (json != null && !json.equals(JSONObject.NULL)) {
			map = new HashMap<String, Object>();
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				try {
					// Values are stored raw: nested JSONObject and JSONArray values are not
					// converted.
					map.put(key, json.get(key));
				} catch (JSONException e) {
					Log.e("JsonUtil",e.getMessage(),e);
				}
			}
		}
		return map;
	}

	public static <T> T toBean(JSONObject json, Class<T> cls) {
		T target = null;
		if (json != null && cls != null) {
			try {
				// Needs an accessible no-argument constructor; otherwise the error is logged and
				// null returned.
				target = cls.newInstance();
			} catch (Exception e) {
				Log.e("JsonUtil",e.getMessage(),e);
				return null;
			}
			List<Field> fields = ReflectUtil.getAllFields(cls);
			for (Field f : fields) {
				String key = f.getName();
				// A field named "topicId" is looked up as "topicId" and then as "TOPICID"; if both
				// are missing or null, the field keeps its default.
				if (!json.has(key) || json.isNull(key)) {
					key = key.toUpperCase();
					if (!json.has(key) || json.isNull(key)) continue;
				}
				f.setAccessible(true);
				Class<?> clazz = f.getType();
				try {
					Object value = null;
					Annotation cwa;
					Converter converter = null;
					cwa = f.getAnnotation(ConvertWith.class);
					// With a converter, the JSON is read as the converter's target type, and
					// convert then produces the value set on the field.
					if (cwa != null && Converter.class.isAssignableFrom(((ConvertWith) cwa).value())) {
						converter = ((Converter)((ConvertWith) cwa).value().newInstance());
						clazz = converter.getTargetType();
					}
					
					if (int.class == clazz || Integer.class == clazz) {
						value = json.getInt(key);
					} else if (long.class == clazz || Long.class == clazz) {
						value = json.getLong(key);
					} else if (double.class == clazz || Double.class == clazz) {
						value = json.getDouble(key);
					} else if (boolean.class == clazz || Boolean.class == clazz) {
						value = json.getBoolean(key);
					} else if (float.class == clazz || Float.class == clazz) {
						value = (float) json.getDouble(key);
					} else if (short.class == clazz || Short.class == clazz) {
						value = (short) json.getInt(key);
					} else if(String.class == clazz) {
						value = json.getString(key);
					} else if (Map.class.isAssignableFrom(clazz)) {
						value = toMap(json.getJSONObject(key));
					} else if (List.class.isAssignableFrom(clazz)) {
						// The list element type comes from the field's first generic argument.
						Class<?> generic = GenericUtil.getGenericClass(f);
						value = toList(json.getJSONArray(key), generic);
					} else if (clazz.isArray()) {
						Class<?> componentType = clazz.getComponentType();
						if (componentType.isPrimitive()) {
							value = toPrimitiveArray(json.getJSONArray(key), componentType);
						} else {
							value = toArray(json.getJSONArray(key), componentType);
						}
					} else {
						// Any other type takes the raw JSON value, and a nested object is mapped
						// recursively into the field's type.
						value = json.get(key);
						if (JSONObject.class.isInstance(value)) {
							value = toBean((JSONObject) value, clazz);
						}
					}
					if (converter != null) {
						value = converter.convert(value);
					}
					// A value whose type does not fit the field throws here and is caught below,
					// leaving that field unset.
					f.set(target, value);
				} catch (Throwable e) {
					Log.e("JsonUtil",e.getMessage(),e);
				}
			}
		}
		return target;
	}
	
	/**
	 * Dispatches on the runtime type: an array becomes a list, an object becomes a bean, anything
	 * else gives null.
	 */
	public static Object toBean(Object json, Class<?> cls) {
		if (json instanceof JSONArray) {
			return toList((JSONArray) json, cls);
		} else if (json instanceof JSONObject) {
			return toBean((JSONObject) json, cls);
		} else {
			return null;
		}
	}
}

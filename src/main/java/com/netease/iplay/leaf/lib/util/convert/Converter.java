package com.netease.iplay.leaf.lib.util.convert;

/**
 * Turns a value read from JSON as getTargetType() into the value stored in the field.
 */
public interface Converter<S, T> {

	Class<S> getTargetType();

	T convert(S value);
}

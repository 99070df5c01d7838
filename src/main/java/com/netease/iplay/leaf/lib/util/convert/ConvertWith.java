package com.netease.iplay.leaf.lib.util.convert;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the Converter that JsonUtil.toBean applies to this field. The converter needs a public
 * no-arg constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConvertWith {
	Class<? extends Converter> value();
}

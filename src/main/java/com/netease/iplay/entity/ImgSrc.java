/*
 * Serializable type with no fields or methods of its own.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class ImgSrc implements Serializable {
}

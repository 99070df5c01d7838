/*
 * Has no fields or methods, so an instance carries no data of its own.
 */
package com.netease.iplay.entity;

public class ImagesEntity {
}

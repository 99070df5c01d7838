/*
 * Empty common supertype for the bean classes; it declares no fields or methods.
 */
package com.netease.iplay.bean;

public class BaseBean {
}

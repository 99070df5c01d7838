/*
 * Holds the id, title, type and link of a related news item in private fields with no accessors.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class RelativeNewsEntity  implements Serializable{

	private static final long serialVersionUID = 641262800559260387L;
	private String Id;
	private String Title;
	private String Type;
	private String Href;
}

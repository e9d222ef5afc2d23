package com.galdebex.mgname.entity;

import java.io.Serializable;

/**
 * One issue of the magazine, as the store lists it.
 */
public class Magazine implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String product_id;
	public String name;
	public String sub_title;
	public String thumb_portrait_small;
	public String thumb_portrait_large;
	public String thumb_landscape_small;
	public String thumb_landscape_large;
	public String price;
	public String date;
	public String version_date;
}

package com.galdebex.mgname.entity;

/**
 * A layer of a page (image, text or video), in the page's own coordinates.
 */
public class Layers {

	public String type;
	public String content;
	public int width;
	public int height;
	public int left;
	public int top;
	public String scroll;
	public String hidden;
	public String id;
}

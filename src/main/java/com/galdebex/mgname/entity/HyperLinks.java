package com.galdebex.mgname.entity;

/**
 * A link area of a page: to a page of the issue (page) or to a url.
 */
public class HyperLinks {

	public long triggerLeft;
	public long triggerTop;
	public int triggerWidth;
	public int triggerHeight;
	public String url;
	public int id;
	public String page;
}

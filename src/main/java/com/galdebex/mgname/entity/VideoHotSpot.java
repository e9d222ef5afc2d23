package com.galdebex.mgname.entity;

/**
 * A video hotspot of a page: a trigger area that plays an overlay video.
 */
public class VideoHotSpot {

	public long triggerLeft;
	public long triggerTop;
	public int triggerWidth;
	public int triggerHeight;
	public long overlayLeft;
	public long overlayTop;
	public int overlayWidth;
	public int overlayHeight;
	public String overlayHref;
	public int x_image_alignment;
	public String x_image_href;
	public int x_image_width;
	public int x_image_height;
	public int id;
	public String xId;
}

package com.galdebex.mgname.entity;

/**
 * A video hotspot of a page: a trigger area that plays an overlay video. Its
 * fields are an image hotspot's; the overlay is the video.
 */
public class VideoHotSpot extends HotSpot {
}

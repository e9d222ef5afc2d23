package com.galdebex.mgname.entity;

/**
 * An article's first page as the sections list (vertical scrubber) shows it.
 */
public class MagPageVerticalScrubber {

	public String sectionTitle;
	public String articleTitle;
	public String magImage;
	public int pageIndex;
}

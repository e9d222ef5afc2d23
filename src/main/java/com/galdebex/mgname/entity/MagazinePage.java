package com.galdebex.mgname.entity;

import java.io.Serializable;

/**
 * One page of an issue: its image and its index in the structure.
 */
public class MagazinePage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String magImage;
	public int pageIndex;
}

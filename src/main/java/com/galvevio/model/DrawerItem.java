package com.galvevio.model;

/**
 * One row of the navigation drawer; the row shows catName.
 */
public class DrawerItem {

	private String catName;

	public DrawerItem(String catName) {
		this.catName = catName;
	}

	public String getCatName() {
		return catName;
	}
}

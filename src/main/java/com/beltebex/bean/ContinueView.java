package com.beltebex.bean;

/**
 * One entry of the related-reading list under an article.
 */
public class ContinueView {

	String itemid;
	String catid;
	String title;

	public String getItemid() {
		return itemid;
	}

	public String getCatid() {
		return catid;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "ContinueView [itemid=" + itemid + ", catid=" + catid + ", title=" + title + "]";
	}

}

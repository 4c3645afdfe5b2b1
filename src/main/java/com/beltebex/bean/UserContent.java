package com.beltebex.bean;

/**
 * Local record of what this device did with one item: agreed, commented and the comment text.
 */
public class UserContent {

	String imei;
	String itemid;
	int hasagree;
	int hascomment;
	String comment_content;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public void setHasagree(int hasagree) {
		this.hasagree = hasagree;
	}

	public void setHascomment(int hascomment) {
		this.hascomment = hascomment;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	@Override
	public String toString() {
		return "UserContent [imei=" + imei + ", itemid=" + itemid + ", hasagree=" + hasagree
				+ ", hascomment=" + hascomment + ", comment_content=" + comment_content + "]";
	}

}

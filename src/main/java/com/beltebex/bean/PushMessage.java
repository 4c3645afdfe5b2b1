package com.beltebex.bean;

/**
 * Custom content of a push notification. type "1" is hot news, "2" an ask-me reply (bt is its
 * title) and "3" a news item of channel mid.
 */
public class PushMessage {

	String type;
	String itemid;
	String catid;
	String bt;
	String mid;

	public String getType() {
		return type;
	}

	public String getItemid() {
		return itemid;
	}

	public String getCatid() {
		return catid;
	}

	public String getBt() {
		return bt;
	}

	public String getMid() {
		return mid;
	}

	@Override
	public String toString() {
		return "PushMessage [type=" + type + ", itemid=" + itemid + ", catid=" + catid + ", bt="
				+ bt + ", mid=" + mid + "]";
	}

}

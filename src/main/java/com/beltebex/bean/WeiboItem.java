package com.beltebex.bean;

/**
 * One official weibo post: its text, its time in epoch seconds and a picture URL.
 */
public class WeiboItem {

	String content;
	String addtime;
	String thumb;

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getThumb() {
		return thumb;
	}

	@Override
	public String toString() {
		return "WeiboItem [content=" + content + ", addtime=" + addtime + ", thumb=" + thumb
				+ "]";
	}

}

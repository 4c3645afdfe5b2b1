package com.beltebex.bean;

/**
 * One comment; addtime is epoch seconds and may be missing.
 */
public class CommentItem {

	String content;
	String addtime;

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	@Override
	public String toString() {
		return "CommentItem [content=" + content + ", addtime=" + addtime + "]";
	}

}

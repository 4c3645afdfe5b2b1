package com.beltebex.bean;

/**
 * The reply to one ask-me entry. status "0" means not logged in; addtime and edittime are epoch
 * seconds and may be missing.
 */
public class ReplyItem {

	String status;
	String bt;
	String content;
	String reply;
	String addtime;
	String edittime;

	public String getStatus() {
		return status;
	}

	public String getBt() {
		return bt;
	}

	public String getContent() {
		return content;
	}

	public String getReply() {
		return reply;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getEdittime() {
		return edittime;
	}

	@Override
	public String toString() {
		return "ReplyItem [status=" + status + ", bt=" + bt + ", content=" + content
				+ ", reply=" + reply + ", addtime=" + addtime + ", edittime=" + edittime + "]";
	}

}

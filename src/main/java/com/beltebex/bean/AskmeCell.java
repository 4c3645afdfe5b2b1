/*
 * Holds four string fields for one entry of the listed submissions, each with a plain getter and
 * setter and no checks, and joins all four into a bracketed text form in toString.
 */
package com.beltebex.bean;

public class AskmeCell {

	String itemid;
	String bt;
	String addtime;
	String zhuangtai;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getZhuangtai() {
		return zhuangtai;
	}

	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}

	@Override
	public String toString() {
		// A field that is null appears as the text null, because string concatenation converts it
		// that way.
		return "AskmeCell [itemid=" + itemid + ", bt=" + bt + ", addtime="
				+ addtime + ", zhuangtai=" + zhuangtai + "]";
	}

}

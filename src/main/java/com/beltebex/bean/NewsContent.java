/*
 * Carries one article's fields as plain strings with no parsing or checks. Only seven fields have
 * setters: item, category, channel, title, time, content and imsi. The other seven stay as first
 * filled, so an object built only through the setters leaves catname, copyfrom, hits, zan,
 * introduce, link and thumb null.
 */
package com.beltebex.bean;

/**
 * One article. The server fields come from the cut JSON head, content is set apart, and the
 * favourites table fills the rest through the setters (imsi is read from the imei column).
 */
public class NewsContent {

	String itemid;
	String catid;
	String mid;
	String title;
	String addtime;
	String catname;
	String copyfrom;
	/**
	 * hits and zan are counts kept as strings; nothing here parses them, so a caller doing
	 * arithmetic must handle null or non-numeric text.
	 */
	String hits;
	String zan;
	String introduce;
	String link;
	String thumb;
	String content;
	String imsi;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getCatname() {
		return catname;
	}

	public String getCopyfrom() {
		return copyfrom;
	}

	public String getHits() {
		return hits;
	}

	public String getZan() {
		return zan;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getLink() {
		return link;
	}

	public String getThumb() {
		return thumb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * imsi has no getter; toString is the only place it is read back.
	 */
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * Includes the full content, so the result can be as long as the article itself.
	 */
	@Override
	public String toString() {
		return "NewsContent [itemid=" + itemid + ", catid=" + catid + ", mid=" + mid
				+ ", title=" + title + ", addtime=" + addtime + ", catname=" + catname
				+ ", copyfrom=" + copyfrom + ", hits=" + hits + ", zan=" + zan + ", introduce="
				+ introduce + ", link=" + link + ", thumb=" + thumb + ", content=" + content
				+ ", imsi=" + imsi + "]";
	}

}

// Stand-in for the common part of the Umeng social SDK's per-platform share contents (QQ, WeChat,
// WeChat circle): text, title, image and target URL.
package com.umeng.socialize.media;

public abstract class ShareContent {

	private String shareContent;
	private String title;
	private UMImage shareImage;
	private String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTitle() {
		return title;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}

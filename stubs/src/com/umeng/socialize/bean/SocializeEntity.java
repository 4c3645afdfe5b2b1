// Stand-in for the Umeng social SDK's SocializeEntity. Here it records one post: the platform and
// the text, title, target URL and image that were posted.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

public class SocializeEntity {

	private final SHARE_MEDIA platform;
	private final String text;
	private final String title;
	private final String targetUrl;
	private final UMImage image;

	public SocializeEntity(SHARE_MEDIA platform, String text, String title, String targetUrl,
			UMImage image) {
		this.platform = platform;
		this.text = text;
		this.title = title;
		this.targetUrl = targetUrl;
		this.image = image;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getImage() {
		return image;
	}

	/** A post carries content when it has non-empty text or image bytes. */
	public boolean hasContent() {
		return (text != null && text.length() > 0)
				|| (image != null && image.getBytes() != null && image.getBytes().length > 0);
	}
}

// Stand-in for the Umeng social SDK's UMSocialService. No social service is reached: postShare
// records what the app set as the post and answers through the listener at once, with code 200 for
// a post that carries text or an image and 40000 for an empty one.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareText;
	private UMImage shareImage;
	private ShareContent shareContent;
	private SocializeEntity lastPost;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String text) {
		shareText = text;
	}

	public void setShareMedia(UMImage image) {
		shareImage = image;
	}

	public void setShareMedia(ShareContent content) {
		shareContent = content;
	}

	/** Posts what was set since the last post; the listener hears onStart, then onComplete. */
	public void postShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		SocializeEntity post;
		if (shareContent != null) {
			post = new SocializeEntity(platform, shareContent.getShareContent(), shareContent.getTitle(),
					shareContent.getTargetUrl(), shareContent.getShareImage());
		} else {
			post = new SocializeEntity(platform, shareText, null, null, shareImage);
		}
		lastPost = post;
		shareText = null;
		shareImage = null;
		shareContent = null;
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, post.hasContent() ? 200 : 40000, post);
		}
	}

	/** The last post made through postShare, or null. */
	public SocializeEntity getLastPost() {
		return lastPost;
	}
}

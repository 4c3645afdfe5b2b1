// Stand-in for the Umeng social SDK's UMWXHandler: the WeChat handler (app id and secret are
// accepted), aimed at a chat or, after setToCircle(true), at the WeChat circle.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Activity activity, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}
}

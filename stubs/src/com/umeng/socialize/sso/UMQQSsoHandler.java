// Stand-in for the Umeng social SDK's UMQQSsoHandler: the QQ handler (app id and key are accepted).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}

// Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app is installed here, so the IWXAPI it
// gives reports WeChat as not installed and registering with it does nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}
		};
	}
}

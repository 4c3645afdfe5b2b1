// Stand-in for the WeChat SDK's IWXAPI: the calls the app makes to the WeChat API.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();
}

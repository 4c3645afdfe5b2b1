// Stand-in for the Umeng social SDK's UMSsoHandler: a platform handler. addToSocialSDK does
// nothing; no platform is contacted.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}
}

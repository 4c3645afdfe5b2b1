// Stand-in for the Umeng social SDK's UMSsoHandler: a platform handler. addToSocialSDK only marks
// it as added; no platform is contacted.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

	private boolean added;

	public void addToSocialSDK() {
		added = true;
	}

	public boolean isAddedToSocialSDK() {
		return added;
	}
}

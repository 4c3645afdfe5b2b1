// Stand-in for the Umeng social SDK's share configuration (what UMSocialService.getConfig gives).
// It takes the settings and keeps none.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setDefaultShareLocation(boolean defaultShareLocation) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}
}

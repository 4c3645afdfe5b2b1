// Stand-in for the Umeng social SDK's share configuration (what UMSocialService.getConfig gives).
// It keeps the settings it is given.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	private boolean defaultShareLocation;
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public void setDefaultShareLocation(boolean defaultShareLocation) {
		this.defaultShareLocation = defaultShareLocation;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	public boolean isDefaultShareLocation() {
		return defaultShareLocation;
	}

	public List<UMSsoHandler> getSsoHandlers() {
		return ssoHandlers;
	}
}

// Stand-in for the Umeng social SDK's WXCallbackActivity, the screen WeChat calls back into. No
// WeChat app exists here to call back, so it has nothing to handle and closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

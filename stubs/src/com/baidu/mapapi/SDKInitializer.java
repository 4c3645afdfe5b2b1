// Stand-in for the Baidu Map SDK's SDKInitializer (no registry serves that SDK). It only accepts the
// context, so that views of the map stand-in may be created afterwards.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}

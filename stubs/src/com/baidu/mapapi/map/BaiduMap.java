// Stand-in for the Baidu Map SDK's BaiduMap. It draws nothing: it keeps the overlays it is given, so
// they can be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public float getMaxZoomLevel() {
		return 21f;
	}

	public float getMinZoomLevel() {
		return 3f;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
	}

	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}
}

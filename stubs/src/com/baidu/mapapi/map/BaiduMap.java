// Stand-in for the Baidu Map SDK's BaiduMap. It draws nothing: it keeps the overlays, the location
// settings and the map status it is given, so they can be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MapStatus mapStatus;

	public float getMaxZoomLevel() {
		return 21f;
	}

	public float getMinZoomLevel() {
		return 3f;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	/** The status is applied at once; the duration is not played out. */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		mapStatus = update.status;
	}

	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public MyLocationConfiguration getMyLocationConfiguration() {
		return myLocationConfiguration;
	}

	/** The status last given to animateMapStatus, or null. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}
}

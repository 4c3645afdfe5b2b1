// Stand-in for the Baidu Map SDK's MapStatus: the zoom level and the point the map is centred on.
// Nothing is drawn, so the builder takes the values and keeps none.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public static class Builder {

		public Builder zoom(float zoom) {
			return this;
		}

		public Builder target(LatLng target) {
			return this;
		}

		public MapStatus build() {
			return new MapStatus();
		}
	}
}

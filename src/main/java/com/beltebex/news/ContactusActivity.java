/*
 * Shows the contact screen. onCreate initialises the map SDK before inflating the layout, binds
 * the views, and, when the network is up, runs ContactusTask. The task fetches a ContactItem off
 * the main thread. Back on the main thread it fills the address, phone and zip labels. When a map
 * coordinate is present, it also drops a pin there and animates the camera to it. The embedded
 * MapView is passed the activity's pause, resume and destroy callbacks so it follows the screen's
 * lifecycle.
 */
package com.beltebex.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.beltebex.bean.ContactItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;

import java.util.ArrayList;

public class ContactusActivity extends BaseActivity {
	
	TextView address,tel,zip;
	MapView mapview;
	float maxZoom ,minZoom;
	MyLocationData locData = null;
	private BaiduMap mBaiduMap;
	private MapStatus mMapStatus;
	private MapStatus.Builder mMapStatusBuilder;
	private MapStatusUpdate mMapUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the SDK is ready when the layout's MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.contactus);
		initView();

		if(!Utils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_invalid));
		} else {
			ContactusTask task = new ContactusTask(this);
			task.execute();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		titleText.setText(getString(R.string.contactus));
		rightText.setVisibility(View.INVISIBLE);
		address = (TextView)findViewById(R.id.address);
		tel = (TextView)findViewById(R.id.tel);
		zip = (TextView)findViewById(R.id.zip);
		
		mapview = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mapview.getMap();
		maxZoom = mBaiduMap.getMaxZoomLevel();
		minZoom = mBaiduMap.getMinZoomLevel();
		mapview.showZoomControls(false);
		// My-location display is switched on here, but its marker style is set only once a
		// coordinate arrives in onPostExecute.
		mBaiduMap.setMyLocationEnabled(true);
	}


	@Override
	protected void onPause() {
		mapview.onPause();
		onUmengEventPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapview.onResume();
		super.onResume();
		onUmengEventResume(this);
	}
	
	 @Override  
	    protected void onDestroy() {  
	        super.onDestroy();  
	        // The map view is torn down after the base class's onDestroy has run.
	        mapview.onDestroy();  
	    }

	public class ContactusTask extends AsyncTask<Void, Void, ContactItem> {
		private Context context;

		public ContactusTask(Context context) {
			this.context = context;
		}

		@Override
		protected ContactItem doInBackground(Void... arg0) {
			CoreRequest request = CoreRequest.getinstance(context);
			ContactItem items = request.getContactusItem();
			try {
				// Keeps the worker thread 300 ms past the request, so the progress dialog stays up
				// at least that much longer.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.acquire_ongoing));
		}

		@Override
		protected void onPostExecute(ContactItem result) {
			super.onPostExecute(result);
			dismissProdialog();
			// A null result only dismisses the dialog; the labels keep their layout text and no
			// marker is placed.
			if (result != null) {
				address.setText(String.format(getString(R.string.contact_address), result.getAddress()));
				tel.setText(String.format(getString(R.string.contact_tel), result.getTel()));
				zip.setText(String.format(getString(R.string.contact_zip), result.getZip()));
				if (!Utils.isEmptyString(result.getMap())) {
					// map is given as "longitude,latitude"
					ArrayList<String> gps = Utils.SplitString(result.getMap(), ",");
					// Fewer than two parts places no marker and leaves the camera where it is.
					if (gps.size() > 1) {
						
                        // LatLng takes latitude first, so the second part comes first:
                        // "116.40,39.91" gives latitude 39.91, longitude 116.40.
                        LatLng p =new LatLng(Double.parseDouble(gps.get(1)),Double.parseDouble(gps.get(0)));
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pins);
                        OverlayOptions option = new MarkerOptions().position(p).icon(bitmap);
                       mBaiduMap.addOverlay(option); 
                       
                       // The same pin drawable is also applied as the my-location marker, in
                       // NORMAL mode with direction display enabled.
                       BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.pins);
                       MyLocationConfiguration config = new MyLocationConfiguration(
           					MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
           			   mBaiduMap.setMyLocationConfigeration(config);
					   mMapStatusBuilder = new MapStatus.Builder();
					   // Centres on the pin at zoom 17 and animates there over 100 ms.
					   mMapStatus = mMapStatusBuilder.zoom(17).target(p).build();
					   mMapUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					   mBaiduMap.animateMapStatus(mMapUpdate, 100);
					}
				}

			}
		}

	}

}

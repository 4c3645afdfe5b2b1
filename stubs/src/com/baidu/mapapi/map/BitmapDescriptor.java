// Stand-in for the Baidu Map SDK's BitmapDescriptor: names the drawable a marker is drawn with.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}

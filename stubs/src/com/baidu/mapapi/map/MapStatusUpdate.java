// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of map status to apply.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}

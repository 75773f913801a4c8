// Stand-in for the Baidu map SDK (not served; the map renderer is not rebuilt): keeps what the app asks of the map.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}

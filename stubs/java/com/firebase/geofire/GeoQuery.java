// Stand-in for a GeoFire query: the app only declares a field of this type.
package com.firebase.geofire;

public class GeoQuery {
}

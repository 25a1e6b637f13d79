// Stand-in for GeoFire (location queries on Firebase): the app only declares a field of this type.
package com.firebase.geofire;

public class GeoFire {
}

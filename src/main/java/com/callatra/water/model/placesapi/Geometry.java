/*
 * Wraps a single Location holding a place's coordinates.
 */
package com.callatra.water.model.placesapi;

public class Geometry {
    public Location location;
}

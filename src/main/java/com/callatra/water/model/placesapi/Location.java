/*
 * Place coordinates kept as lat and lng strings, not numbers.
 */
package com.callatra.water.model.placesapi;

public class Location
{
    public String lat;
    public String lng;
}

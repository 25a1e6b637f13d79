/*
 * Place result with formatted address, geometry, name and place id, plus iconPlace, which starts
 * at -1 instead of 0.
 */
package com.callatra.water.model.placesapi;

public class Results {

    public int iconPlace = -1;

    public String formatted_address;
    public Geometry geometry;
    public String name;

    public String place_id;
}

/*
 * Holds a list of candidate place Results.
 */
package com.callatra.water.model.placesapi;

import java.util.ArrayList;

public class PlacesResponse {


    public ArrayList<Results> candidates;
}

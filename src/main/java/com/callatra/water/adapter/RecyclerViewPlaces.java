/*
 * Declares an outer class holding a nested static PlacesAdapter class; neither has any members.
 */
package com.callatra.water.adapter;

public class RecyclerViewPlaces {
    public static class PlacesAdapter {
    }
}

/*
 * Snapshot of a session's position, distance, remaining distance, cost, speed, balance and time,
 * with some values also given as preformatted strings.
 */
package com.callatra.water.model.billseazysupportapi;

public class ServerResult {
    /**
     * The numbers are boxed Double, so any of them can be null when unset, while the two boolean
     * flags default to false.
     */
    public Double RemainingDistance;
    public boolean EndSessionNow;
    public String DistanceString;
    public String RemainingDistanceString;
    public Double RemainingBalance;
    public String CostString;
    public Double Latitude;
    public Double Longitude;
    public Double Distance;
    public Double Speed;
    public Double Cost;
    public boolean SessionActive;
    public String Description;
    public Double Amount;
    public Double TimeSpent;
}

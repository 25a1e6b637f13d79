/*
 * One past session's start and end times, ids, start and end locations, amount, distance covered
 * and time spent.
 */
package com.callatra.water.model.billseazysupportapi;

import com.callatra.water.model.placesapi.Location;

public class SessionSummary {
    public String DateStarted;
    public String DateEnded;
    public long Id;
    public String SessionId;
    public String OtherUserId;
    public String CarId;
    /**
     * Location keeps lat and lng as strings, so these coordinates need parsing before any
     * arithmetic.
     */
    public Location EndPoint;
    public Location StartingPoint;
    public double Amount;
    public double DistanceCovered;
    public double TimeSpent;
}

/*
 * Packaging report row: category, date, item, location, quantity and user.
 */
package com.callatra.water.model.reports;

public class PackagingData {
    public String Category = null;
    public String Date = null;
    public String Item = null;
    public String Location = null;
    public double Quantity = 0;
    public String User = null;
}

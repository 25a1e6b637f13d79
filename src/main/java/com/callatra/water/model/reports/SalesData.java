/*
 * Sales report row: user, date, sale type, quantities in and out, customer, inventory, location,
 * price and total; Total is stored as given, not computed from Price.
 */
package com.callatra.water.model.reports;

public class SalesData {
    public String User = null;
    public String Date = null;
    public String SaleType = null;
    public double QuantityIn = 0;
    public double QuantityOut = 0;
    public String Customer = null;
    public String Inventory = null;
    public String Location = null;
    public double Price = 0;
    public double Total = 0;
}

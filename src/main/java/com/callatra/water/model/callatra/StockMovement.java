/*
 * One stock movement record: who moved which item, when and where, the quantities in and out,
 * price, total and the other parties involved.
 */
package com.callatra.water.model.callatra;

public class StockMovement {
    public String Username = null;
    public String TransactionDate = null;
    public String PhoneNumber = null;
    /**
     * Quantity, Total and Price are set independently; nothing here derives Quantity from
     * QuantityIn and QuantityOut, or Total from Price.
     */
    public double QuantityIn = 0;
    public double QuantityOut = 0;
    public double Quantity = 0;
    public double Latitude = 0;
    public double Longitude = 0;
    public String LocationAddress = null;
    public String TransactionNarration = null;
    public double Total = 0;
    public double Price = 0;
    public String RecipientUsername = null;
    public String OtherUsername = null;
    public String OtherAccount = null;
    public String InventoryName = null;
    public String TimeOfTheDay = null;
    public String InventoryItemCode = null;
}

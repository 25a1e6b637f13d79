/*
 * Pairs an Inventory item with its selling and buying prices, both starting at 0.
 */
package com.callatra.water.model.callatra;

public class InventoryPricing {
    public Inventory InvInventory = null;
    public double SellingPrice = 0;
    public double BuyingPrice = 0;
}

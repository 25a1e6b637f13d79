/*
 * Inventory item code and name with its InventoryCategory, all null until set.
 */
package com.callatra.water.model.callatra;

public class Inventory {
    public String InventoryItemCode = null;
    public String InventoryName = null;
    public InventoryCategory InvInventoryCategory = null;
}

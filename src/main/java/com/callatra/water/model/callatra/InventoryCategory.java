/*
 * Holds only a category name, null until set.
 */
package com.callatra.water.model.callatra;

public class InventoryCategory {
    public String CategoryName = null;
}

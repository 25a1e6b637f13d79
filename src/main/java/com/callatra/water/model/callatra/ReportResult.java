/*
 * Stock report with per-item net quantities, a movement list, overall net quantity and amount, and
 * the account name; the totals are stored as given, not computed here.
 */
package com.callatra.water.model.callatra;

import java.util.ArrayList;

public class ReportResult {
    public ArrayList<StockNetQuantity> InventoryNetQuantities = null;
    public ArrayList<StockMovement> InventoryMovement = null;
    public double NetQuantity = 0;
    public double NetAmount = 0;
    public String AccountName = null;
}

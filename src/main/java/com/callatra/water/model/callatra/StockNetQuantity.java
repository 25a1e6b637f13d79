/*
 * Per-item net stock: code, name, integer net quantity and net amount.
 */
package com.callatra.water.model.callatra;

public class StockNetQuantity {
    public String StockCode = null;
    public String StockName = null;
    public int NetQuantity = 0;
    public double NetAmount = 0;
}

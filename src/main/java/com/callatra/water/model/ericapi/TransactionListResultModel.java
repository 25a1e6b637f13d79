/*
 * Transaction summary figures: float purchase, total sales, commission, opening and closing
 * balances, agent account details and counts, all stored as given with no balance arithmetic.
 */
package com.callatra.water.model.ericapi;

public class TransactionListResultModel {

    public float FloatPurchase;
    public String[] AgentAccountDetails;
    public float TotalSales;
    public int DataSetCount;
    public float ClosingBalance;
    public float OpeningBalance;
    public float TotalCommission;
    public int ResultCount;

}

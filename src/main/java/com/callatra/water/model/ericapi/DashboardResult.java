/*
 * Dashboard payload: account number, float wallet balance, transaction summary, merchant-setup
 * flag and username.
 */
package com.callatra.water.model.ericapi;

public class DashboardResult {
    public String AccountNumber;
    public float WalletBalance;
    public TransactionListResultModel TransactionListResultModel;
    public boolean CanSetupMerchant;
    public String UserName;
}

/*
 * One account ledger entry: approval date, receipt and account references, narration, and money in
 * and out with a running balance.
 */
package com.callatra.water.model.billseazysupportapi;

public class Transaction {
    public String ApprovalDate;
    public String BankReceiptNo;
    public String ApprovalDateString;
    public long BankTransactionNotificationID;
    public String Narration;
    public String RunningBalanceString;
    public String ServiceAccountNo;
    public String ServiceName;
    /**
     * Amounts are float and sit beside preformatted string forms; nothing in this class keeps the
     * number and its string in step.
     */
    public float AmountOut;
    public String AmountOutString;
    public float AmountIn;
    public long MadID;
    public String ReceiptNumber;
    public String AmountInString;
}

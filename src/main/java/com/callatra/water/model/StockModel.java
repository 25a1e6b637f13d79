/*
 * Holds one row's eight strings, set once by the constructor and exposed both as public fields and
 * through matching getters.
 */
package com.callatra.water.model;

/**
 * One row of StockAdapter. Every field may be null.
 */
public class StockModel {
    public String price;
    public String total;
    public String quantity;
    public String phone;
    public String accountNo;
    public String accountName;
    public String selectedStock;
    public String additionalInfo;

    /**
     * All eight parameters are Strings taken by position, so swapping two, such as phone and
     * accountNo, still compiles but fills the wrong fields; keep call sites in this order.
     */
    public StockModel(String price, String total, String quantity, String phone, String accountNo, String accountName, String selectedStock, String additionalInfo) {
        this.price = price;
        this.total = total;
        this.quantity = quantity;
        this.phone = phone;
        this.accountNo = accountNo;
        this.accountName = accountName;
        this.selectedStock = selectedStock;
        this.additionalInfo = additionalInfo;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getSelectedStock() {
        return selectedStock;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}

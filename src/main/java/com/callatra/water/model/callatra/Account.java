/*
 * Account name and number pair, both null by default.
 */
package com.callatra.water.model.callatra;

public class Account {

    public String AccountName = null;
    public String AccountNumber = null;
}

/*
 * General outcome holder: success flag, user and technical messages, and a ServerResult payload.
 */
package com.callatra.water.model.billseazysupportapi;

public class BillsEazyResult {
    public String TechnicalMessage;
    public ServerResult ServerResult;
    public boolean IsOkay;
    public String Message;
}

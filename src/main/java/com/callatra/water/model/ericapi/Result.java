/*
 * Holds a token, id, result code, success flag, message and email address in one object.
 */
package com.callatra.water.model.ericapi;

public class Result {
    public String Token;
    public long Id;
    public int ResultCode;
    public boolean IsOkay;
    public String Message;
    public String EmailAddress;
}

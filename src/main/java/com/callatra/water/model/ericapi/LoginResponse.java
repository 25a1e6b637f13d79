package com.callatra.water.model.ericapi;

// This holds the login response
public class LoginResponse {
    /**
     * Defaults: ResultCode 0, IsOkay false, Result null when not set.
     */
    public int ResultCode;
    public String Message;
    public boolean IsOkay;
    public Result Result;
}

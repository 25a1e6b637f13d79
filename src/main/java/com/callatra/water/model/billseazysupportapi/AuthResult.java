/*
 * Authentication reply holder: success flag, message text and a nested AuthResultResult payload.
 */
package com.callatra.water.model.billseazysupportapi;

public class AuthResult {
    public AuthResultResult Result;
    public String Message;
    public boolean IsOkay;
}

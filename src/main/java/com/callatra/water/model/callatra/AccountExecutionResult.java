/*
 * Wraps a list of Account entries with a success flag, message and exception text.
 */
package com.callatra.water.model.callatra;

import java.util.ArrayList;

public class AccountExecutionResult {
    public ArrayList<Account> Result = null;
    public Boolean IsOkay = null;
    public String Message = null;
    public String Exception = null;
}

/*
 * Wraps a list of User entries with a success flag, message and exception text.
 */
package com.callatra.water.model.callatra;

import java.util.ArrayList;

public class UserExecutionResult {
    public ArrayList<User> Result = null;
    public Boolean IsOkay = null;
    public String Message = null;
    public String Exception = null;
}

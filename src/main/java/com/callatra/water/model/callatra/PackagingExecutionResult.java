/*
 * Wraps a list of PackagingData report rows with a success flag, message and exception text; every
 * field starts null.
 */
package com.callatra.water.model.callatra;

import com.callatra.water.model.reports.PackagingData;

import java.util.ArrayList;

public class PackagingExecutionResult {
    public ArrayList<PackagingData> Result = null;
    public Boolean IsOkay = null;
    public String Message = null;
    public String Exception = null;
}

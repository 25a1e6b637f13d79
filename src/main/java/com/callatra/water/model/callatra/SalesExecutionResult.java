/*
 * Wraps a list of SalesData report rows with a success flag, message and exception text, all null
 * initially.
 */
package com.callatra.water.model.callatra;

import com.callatra.water.model.reports.SalesData;

import java.util.ArrayList;

public class SalesExecutionResult {
    public ArrayList<SalesData> Result = null;
    public Boolean IsOkay = null;
    public String Message = null;
    public String Exception = null;

}

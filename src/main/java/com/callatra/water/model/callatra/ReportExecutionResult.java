/*
 * Wraps one ReportResult with a success flag, message and exception text.
 */
package com.callatra.water.model.callatra;

public class ReportExecutionResult {
    public ReportResult Result = null;
    public Boolean IsOkay = null;
    public String Message = null;
    public String Exception = null;
}

/*
 * Dashboard reply holder: result code, message, success flag and a DashboardResult payload.
 */
package com.callatra.water.model.ericapi;

public class DashboardResponse {
    public int ResultCode;
    public String Message;
    public boolean IsOkay;
    public DashboardResult Result;
}

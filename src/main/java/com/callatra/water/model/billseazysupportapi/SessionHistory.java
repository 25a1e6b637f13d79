/*
 * A list of session summaries plus overall distance, amount and time totals, with status and
 * message fields.
 */
package com.callatra.water.model.billseazysupportapi;

import java.util.ArrayList;

public class SessionHistory {

    public ArrayList<SessionSummary> SessionSummary;
    /**
     * Boxed Boolean, so it is null rather than false when never set; the three totals below
     * default to 0.0.
     */
    public Boolean IsOkay;
    public String Message;
    public String Level;
    public String TechnicalMessage;
    public double TotalDistance;
    public double TotalAmount;
    public double TotalTime;
}

package com.callatra.water.model.ericapi;

//This holds the result after a successful agent registration
public class RegisterAgentResult {
    public String AgentNumber;
    /**
     * Boxed Long, so null stays distinguishable from 0.
     */
    public Long AgentId;
}

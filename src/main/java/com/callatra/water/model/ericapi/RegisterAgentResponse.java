package com.callatra.water.model.ericapi;

//This hold the response for retrofit for register new user agent

public class RegisterAgentResponse {
    /**
     * May be null; check before reading AgentNumber or AgentId.
     */
    public RegisterAgentResult Result;
}

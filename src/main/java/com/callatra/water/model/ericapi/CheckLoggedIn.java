/*
 * Pairs a Result payload with a module name string.
 */
package com.callatra.water.model.ericapi;

public class CheckLoggedIn {
    public Result Result;
    public String ModuleName;
}

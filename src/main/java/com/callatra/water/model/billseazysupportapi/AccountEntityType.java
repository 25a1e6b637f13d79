/*
 * Data holder carrying one public type name string, null until assigned.
 */
package com.callatra.water.model.billseazysupportapi;

public class AccountEntityType {
    public String TypeName;
}

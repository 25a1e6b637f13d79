/*
 * Data holder pairing an entity name with its AccountEntityType; both public fields stay null
 * until assigned.
 */
package com.callatra.water.model.billseazysupportapi;

public class AccountEntity {
    public AccountEntityType AccountEntityType;
    public String EntityName;
}

/*
 * Holds an authenticated user's token, username, phone, email and linked AccountEntity.
 */
package com.callatra.water.model.billseazysupportapi;

public class AuthResultResult {
    public AccountEntity AccountEntity;
    public String PhoneNumber;
    public String EmailAddress;
    public String Token;
    public String Username;
}

/*
 * A user's username, phone number and email address, null until assigned.
 */
package com.callatra.water.model.callatra;

public class User {
    public String Username = null;
    public String PhoneNumber = null;
    public String EmailAddress = null;
}

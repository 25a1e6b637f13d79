/*
 * Static values shared across the app: a notification flag, a database node name and a customer
 * type label.
 */
package com.callatra.water.common;

public class Common {
    /**
     * While set, firebaseMessaging drops pickup notifications.
     */
    public static boolean notifiedAlready;
    /**
     * Database node holding each user's messaging token under the user's uid.
     */
    public static String token_tbl = "Tokens";
    /**
     * Account entity type 2.
     */
    public static String customer = "Customer";
}

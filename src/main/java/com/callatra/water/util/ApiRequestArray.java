/*
 * Declares a class with no members.
 */
package com.callatra.water.util;

public class ApiRequestArray {
}

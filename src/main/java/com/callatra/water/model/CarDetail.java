/*
 * Declares a class with no fields or methods.
 */
package com.callatra.water.model;

public class CarDetail {
}

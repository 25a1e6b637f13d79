/*
 * Declares an interface with no methods.
 */
package com.callatra.water.interfaces;

public interface IFCMService {
}

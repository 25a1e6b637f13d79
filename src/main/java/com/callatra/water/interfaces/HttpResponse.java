/*
 * Callback receiving a reply's text; NetworkUtil.httpRequest invokes it on the main thread.
 */
package com.callatra.water.interfaces;

public interface HttpResponse {
    void httpResponseSuccess(String serverData);
}

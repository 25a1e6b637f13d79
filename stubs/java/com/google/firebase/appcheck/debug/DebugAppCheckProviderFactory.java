// Stand-in for the Firebase App Check debug provider factory: does nothing.
package com.google.firebase.appcheck.debug;

import com.google.firebase.appcheck.AppCheckProviderFactory;

public class DebugAppCheckProviderFactory implements AppCheckProviderFactory {
    private static final DebugAppCheckProviderFactory instance = new DebugAppCheckProviderFactory();

    public static DebugAppCheckProviderFactory getInstance() {
        return instance;
    }
}

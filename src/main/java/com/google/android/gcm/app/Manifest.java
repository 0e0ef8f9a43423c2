package com.google.android.gcm.app;

/**
 * Wrapper class that contains all custom permissions used by this app.
 */
public final class Manifest {
    /**
     * Must match the C2D_MESSAGE permission name declared in the app manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = 
                "com.google.android.gcm.app.permission.C2D_MESSAGE";
    }
}

/*
 * Exposes the app's custom permission names as string constants under Manifest.permission.
 */
package com.quasatia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quasatia.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.quasatia.googlemapsv2.permission.MAPS_RECEIVE";
    }
}

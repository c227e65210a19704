/*
 * Holds the package's custom permission names as string constants, grouped in a nested class.
 */
package com.evratec.tumeteo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evratec.tumeteo.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.evratec.tumeteo.permission.MAPS_RECEIVE";
    }
}

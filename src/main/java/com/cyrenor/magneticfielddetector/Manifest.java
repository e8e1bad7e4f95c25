package com.cyrenor.magneticfielddetector;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built on the app package, so it stays unique to this app.
         */
        public static final String C2D_MESSAGE="com.cyrenor.magneticfielddetector.permission.C2D_MESSAGE";
    }
}

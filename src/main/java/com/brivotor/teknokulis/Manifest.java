/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.brivotor.teknokulis;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivotor.teknokulis.permission.C2D_MESSAGE";
    }
}

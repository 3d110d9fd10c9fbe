/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.ellavik.myplex.rio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ellavik.myplex.rio.permission.C2D_MESSAGE";
    }
}

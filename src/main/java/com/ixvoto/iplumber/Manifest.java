/*
 * Holds the C2D_MESSAGE permission name as a string constant in the nested class permission.
 */
package com.ixvoto.iplumber;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.iPlumber.iPlumber.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the app's custom permission name as a string constant.
 */
package com.welvitia.hereaderepubv2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welvitia.hereaderepubv2.permission.C2D_MESSAGE";
    }
}

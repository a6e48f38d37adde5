/*
 * Holds one custom permission name as a string constant.
 */
package com.belmelio.school_days;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belmelio.school_days_csps.permission.C2D_MESSAGE";
    }
}

/*
 * Exposes one app-specific permission name as a compile-time string constant.
 */
package com.jalribex.newjstylehealth;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jalribex.newjstylehealth.permission.JPUSH_MESSAGE";
    }
}

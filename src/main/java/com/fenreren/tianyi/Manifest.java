/*
 * Declares permission name strings, grouped in a nested class, so the app's code can refer to them
 * as constants instead of literals.
 */
package com.fenreren.tianyi;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    	public static final String JPUSH_MESSAGE="com.fenreren.tianyi.permission.JPUSH_MESSAGE";
    	public static final String MM_MESSAGE="com.fenreren.tianyi.permission.MM_MESSAGE";
    	public static final String MMOAUTH_CALLBACK="com.fenreren.tianyi.permission.MMOAUTH_CALLBACK";
    }
}

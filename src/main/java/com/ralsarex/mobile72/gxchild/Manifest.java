/*
 * Permission name constants, each prefixed with the app package, so other code can reference them
 * instead of repeating the strings.
 */
package com.ralsarex.mobile72.gxchild;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralsarex.mobile72.gxchild.permission.JPUSH_MESSAGE";
        public static final String READ_ONLY="com.ralsarex.mobile72.gxchild.provider.READ_ONLY";
        public static final String WRITE_ONLY="com.ralsarex.mobile72.gxchild.provider.WRITE_ONLY";
    }
}

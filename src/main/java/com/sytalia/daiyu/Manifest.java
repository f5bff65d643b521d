/*
 * Holds the names of four custom permissions under the app's package as string constants, grouped
 * in a nested permission class.
 */
package com.sytalia.daiyu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sytalia.daiyu.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.sytalia.daiyu.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.sytalia.daiyu.permission.MIPUSH_RECEIVE";
        public static final String RECEIVE_MSG = "com.sytalia.daiyu.permission.RECEIVE_MSG";
    }
}

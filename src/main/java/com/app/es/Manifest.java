/*
 * Exposes three custom permission names as string constants, so code can use them without
 * repeating the literal strings.
 */
package com.app.es;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.es.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.app.es.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.app.es.permission.MIPUSH_RECEIVE";
    }
}

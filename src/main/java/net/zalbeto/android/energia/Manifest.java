/*
 * Holds the app's custom messaging permission name as a constant.
 */
package net.zalbeto.android.energia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.zalbeto.android.energia.permission.C2D_MESSAGE";
    }
}

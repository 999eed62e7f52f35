/*
 * Holds one app-specific permission name string, C2D_MESSAGE, in a nested class.
 */
package org.alnetra;

public final class Manifest {
    public final static class permission {
        public final static java.lang.String C2D_MESSAGE = "org.alnetra.permission.C2D_MESSAGE";
    }
}

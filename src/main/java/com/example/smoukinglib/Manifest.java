/*
 * Exposes the same map-receive permission name as a compile-time constant in this package.
 */
package com.example.smoukinglib;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.lanmenex.activity.newone.aktobe.permission.MAPS_RECEIVE";
    }
}

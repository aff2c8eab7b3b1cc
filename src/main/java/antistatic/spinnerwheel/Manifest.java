/*
 * Holds the map-receive permission name as a string constant for this package.
 */
package antistatic.spinnerwheel;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.lanmenex.activity.newone.aktobe.permission.MAPS_RECEIVE";
    }
}

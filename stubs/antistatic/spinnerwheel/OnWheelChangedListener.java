/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel.OnWheelChangedListener),
 * written for this app because no Maven registry serves it. AbstractWheel calls it each time its
 * current item changes, by the user or by setCurrentItem.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}

/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel.WheelVerticalView),
 * written for this app because no Maven registry serves it. The concrete wheel class for layout
 * XML (<antistatic.spinnerwheel.WheelVerticalView ... />); all behaviour is in AbstractWheel.
 * Layout attributes such as visibleItems are ignored.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

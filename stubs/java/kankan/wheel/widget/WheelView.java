package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Stand-in for the wheel picker used in the app's dialogs: the framework's NumberPicker. It draws
 * no shadows, so the shadow settings have nothing to change.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(adapter.items.length - 1);
        setDisplayedValues(adapter.labels());
        setWrapSelectorWheel(false);
    }

    public void setDrawShadows(boolean drawShadows) {
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** The shadow colours (start, centre, end). */
    public void setShadowColor(int start, int centre, int end) {
    }
}

package kankan.wheel.widget.adapters;

import android.content.Context;

/** Stand-in for the wheel picker's array adapter: the items shown by WheelView. */
public class ArrayWheelAdapter<T> {

    public final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public String[] labels() {
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++)
            labels[i] = String.valueOf(items[i]);
        return labels;
    }
}

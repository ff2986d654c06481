/*
 * A LinearLayout that inflates the loading layout into itself and shows a tip text. The tip comes
 * from the first LoadingDialog styleable attribute in XML or is set later with setLoadingText.
 */
package com.zhy.sample.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.sample.R;

public class LoadingDialog extends LinearLayout {

    private TextView tipView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, this);

        tipView = (TextView) findViewById(R.id.loading_tv_tip);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingDialog);
        // Index 0 is the first attribute of the LoadingDialog styleable. When it is not set, the
        // value is null and the layout's own text stays.
        String tip = typedArray.getString(0);
        typedArray.recycle();

        if (tip != null)
            tipView.setText(tip);
    }

    public void setLoadingText(String text){
        tipView.setText(text);
    }
}

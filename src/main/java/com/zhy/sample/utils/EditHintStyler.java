/*
 * Restyles an EditText hint into two sizes. Text before the first "(" gets the big hint style, and
 * text from "(" to the end gets the small one.
 */
package com.zhy.sample.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.EditText;

import com.zhy.sample.R;

public class EditHintStyler {

    public static void styleHint(Context context, EditText editText){
        if (!TextUtils.isEmpty(editText.getHint())) {//若有hint
            // The hint must contain "(". For example, "Name(required)" renders "Name" big and
            // "(required)" small. Without "(", indexOf returns -1 and setSpan throws.
            String hint = (String) editText.getHint();
            SpannableString spannableString = new SpannableString(hint);
            //在括号前的文字设置成大号字体
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.edit_hint_big), 0, hint.indexOf("("), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //括号中的文字属性为小号字体
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.edit_hint_small), hint.indexOf("("), hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(spannableString);
        }

    }
}

/*
 * Builds, shows and returns an AlertDialog holding a picture-code image, a refresh text, an input
 * field and a close button. The image is filled from PictureCodeGenerator's shared instance once
 * at start and again on each refresh tap. The caller's editor-action listener receives the input
 * field's actions and does any checking, and the close button only dismisses the dialog.
 */
package com.zhy.sample.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.sample.R;

public class PictureCodeDialog {

    /**
     * @param context 上下文
     * @param listener 文本框回车事件监听器
     */
    public static AlertDialog showPictureCodeDialog(Context context, final TextView.OnEditorActionListener listener){
        View dialogView = View.inflate(context, R.layout.layout_dialog_edit_picture_code, null);
        final ImageView pictureCodeImage = (ImageView) dialogView.findViewById(R.id.picture_code);
        ImageView close = (ImageView) dialogView.findViewById(R.id.dialog_call_close);
        TextView refresh = (TextView) dialogView.findViewById(R.id.dialog_call_phonenum);
        final EditText pictureCode = (EditText) dialogView.findViewById(R.id.dialog_call_cancle);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces the shown image with another bitmap from the generator.
                pictureCodeImage.setImageBitmap(PictureCodeGenerator.getInstance().createBitmap());
            }
        });
        pictureCodeImage.setImageBitmap(PictureCodeGenerator.getInstance().createBitmap());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Touching outside does not dismiss the dialog; the back key still can, since
        // setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listener is attached after show. The caller holds the returned dialog and must
        // dismiss it itself once the input is handled.
        pictureCode.setOnEditorActionListener(listener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;

    }



}

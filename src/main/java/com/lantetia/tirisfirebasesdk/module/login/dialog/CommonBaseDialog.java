package com.lantetia.tirisfirebasesdk.module.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog built from one layout, set up with chained calls and shown by the caller.
 */
public class CommonBaseDialog extends Dialog {

    private CommonBaseDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        // The layouts draw their own background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Makes the dialog with the layout as content; it is not shown yet.
     */
    public static CommonBaseDialog showDialog(Context context, int layoutId) {
        return new CommonBaseDialog(context, layoutId);
    }

    /**
     * Window gravity, and the space kept around the content (in px).
     */
    public CommonBaseDialog setDialogLocation(int gravity, int left, int top, int right, int bottom) {
        Window window = getWindow();
        window.setGravity(gravity);
        window.getDecorView().setPadding(left, top, right, bottom);
        return this;
    }

    public CommonBaseDialog setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * A click on each of the views calls the listener with its id; ids not in the layout are skipped.
     */
    public CommonBaseDialog setViewListener(final OnCloseListener listener, int... viewIds) {
        for (int id : viewIds) {
            View view = findViewById(id);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(CommonBaseDialog.this, v.getId());
                }
            });
        }
        return this;
    }

    public CommonBaseDialog setText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        return this;
    }

    /**
     * Window layout size, e.g. ViewGroup.LayoutParams.MATCH_PARENT.
     */
    public CommonBaseDialog setSize(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, int id);
    }
}

package com.lantetia.tirisfirebasesdk.module.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.List;

/**
 * A small floating window over the activity with the latest SDK log lines (newest first).
 * Shown only while the debug dialog's log switch is on.
 */
public class PopupWindowUtils {

    private static final int MAX_SHOWN_LINES = 12;

    private static PopupWindowUtils popupWindowUtils;
    private PopupWindow mPopupWindow;

    private PopupWindowUtils() {
    }

    public static PopupWindowUtils getIntance() {
        if (popupWindowUtils == null) {
            synchronized (PopupWindowUtils.class) {
                if (popupWindowUtils == null) {
                    popupWindowUtils = new PopupWindowUtils();
                }
            }
        }
        return popupWindowUtils;
    }

    /**
     * Shows (or refreshes) the window over the activity; does nothing for other contexts or while
     * the log switch is off.
     */
    public void show(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (!SharedPreferencesUtil.getBoolean("is_debug_log", false, context)) {
            return;
        }
        View anchor = ((Activity) context).getWindow().getDecorView();
        // The activity's window is not attached yet
        if (anchor.getWindowToken() == null) {
            return;
        }
        dismiss();

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setMaxLines(MAX_SHOWN_LINES);
        textView.setPadding(8, 8, 8, 8);
        textView.setText(getText());

        mPopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
        // Touches go to the game, not to the log window
        mPopupWindow.setTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    private String getText() {
        List<String> lines = GCLogger.getRecentLines();
        StringBuilder builder = new StringBuilder();
        for (int i = lines.size() - 1; i >= 0 && i >= lines.size() - MAX_SHOWN_LINES; i--) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(lines.get(i));
        }
        return builder.toString();
    }
}

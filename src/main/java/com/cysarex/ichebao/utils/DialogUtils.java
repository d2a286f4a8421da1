/*
 * One lazily made helper builds a title-less Dialog around the given view, with a transparent
 * window and matching cancel rules. It then sets the window's gravity and size. The dialog is
 * returned unshown, and callers call show() themselves.
 */
package com.cysarex.ichebao.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Untitled dialogs around a custom view. The view is set at once, so callers may look up its
 * children on the dialog before showing it.
 */
public class DialogUtils {

    private static DialogUtils instance;

    private DialogUtils() {
    }

    public static DialogUtils getInstance() {
        // Created on the first call. The helper holds no state, so every instance behaves the
        // same.
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * In the middle of the screen, as wide as the view.
     */
    public Dialog setCenterDialog(Context context, View view, boolean cancelable) {
        Dialog dialog = createDialog(context, view, cancelable);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Along the bottom of the screen, full width, raised by y pixels.
     */
    public Dialog setBottomDialog(Context context, View view, boolean cancelable, int y) {
        Dialog dialog = createDialog(context, view, cancelable);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With BOTTOM gravity, lp.y is an offset upward from the bottom edge.
        lp.y = y;
        window.setAttributes(lp);
        return dialog;
    }

    private Dialog createDialog(Context context, View view, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView; Android throws if a feature is requested after the
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // A transparent window background means only the view's own background shows, with no
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}

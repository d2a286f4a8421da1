/*
 * Starts the app as the launcher would, with the launcher intent to LoginActivity against the
 * backend of AppTestBase, and prints the backend url, the name of the first screen and every text
 * it shows. print walks the view tree depth-first from the decor view.
 */
package com.cysarex.ichebao;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysarex.ichebao.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the backend stand-in, then the app as the launcher starts it
 * (IchebaoApplication, then the launcher intent to LoginActivity), printing what the first screen
 * shows. Not a test: run with -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + backend.url("iche"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // visible() attaches the window, so the views have their shown state when printed.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().visible().get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; a view with neither text nor hint prints
            // nothing.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * A progress bar whose indeterminate drawable is a twelve-frame loop built in code. The
 * constructor lets ProgressBar apply the layout attributes first, then makeAnimation replaces the
 * indeterminate drawable and starts it running.
 */
package com.cysarex.ichebao.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.cysarex.ichebao.R;

public class LoadingProgressBar extends ProgressBar  {
    /**
     * Only the (Context, AttributeSet) constructor is declared, so the view is built through
     * layout inflation. The animation is in place as soon as construction ends.
     */
    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        makeAnimation();
    }

    /**
     * Loads loading_01 to loading_12 and adds them in that order, each shown for 100 ms, so one
     * cycle lasts 1200 ms. A new AnimationDrawable is not one-shot by default, so the sequence
     * repeats.
     */
    private void makeAnimation(){
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable01 = getResources().getDrawable(R.mipmap.loading_01);
        Drawable drawable02 = getResources().getDrawable(R.mipmap.loading_02);
        Drawable drawable03 = getResources().getDrawable(R.mipmap.loading_03);
        Drawable drawable04 = getResources().getDrawable(R.mipmap.loading_04);
        Drawable drawable05 = getResources().getDrawable(R.mipmap.loading_05);
        Drawable drawable06 = getResources().getDrawable(R.mipmap.loading_06);
        Drawable drawable07 = getResources().getDrawable(R.mipmap.loading_07);
        Drawable drawable08 = getResources().getDrawable(R.mipmap.loading_08);
        Drawable drawable09 = getResources().getDrawable(R.mipmap.loading_09);
        Drawable drawable10 = getResources().getDrawable(R.mipmap.loading_10);
        Drawable drawable11 = getResources().getDrawable(R.mipmap.loading_11);
        Drawable drawable12 = getResources().getDrawable(R.mipmap.loading_12);
        animationDrawable.addFrame(drawable01, 100);
        animationDrawable.addFrame(drawable02, 100);
        animationDrawable.addFrame(drawable03, 100);
        animationDrawable.addFrame(drawable04, 100);
        animationDrawable.addFrame(drawable05, 100);
        animationDrawable.addFrame(drawable06, 100);
        animationDrawable.addFrame(drawable07, 100);
        animationDrawable.addFrame(drawable08, 100);
        animationDrawable.addFrame(drawable09, 100);
        animationDrawable.addFrame(drawable10, 100);
        animationDrawable.addFrame(drawable11, 100);
        animationDrawable.addFrame(drawable12, 100);
        // Replaces any indeterminate drawable that the layout attributes supplied, so the layout
        // cannot override these frames.
        this.setIndeterminateDrawable(animationDrawable);
        // Starts cycling at once, before the view is attached or visible.
        animationDrawable.start();

    }
}

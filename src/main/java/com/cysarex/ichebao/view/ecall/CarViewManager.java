/*
 * Drives an animated car scene inside a given view: two wheels with frame animations, a blinking
 * light, and a background that scrolls sideways in a loop. The constructor finds the image views
 * and builds the frame animations from mipmap resources. startAnimation starts all of them and
 * creates the background animator, and release stops them. The background uses two image views one
 * screen width apart, so one covers the gap the other leaves.
 */
package com.cysarex.ichebao.view.ecall;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cysarex.ichebao.R;

public class CarViewManager {
    private Context context;
    private ImageView frontWheelIv, backWheelIv, lightIv;
    private AnimationDrawable frontWheelDrawable, backWheelDrawable, lightDrawable;
    private ImageView bgIv, bgFakeIv;
    private ValueAnimator animator;
    private int screenWidth;

    public CarViewManager(View view) {
        context = view.getContext();
        // The view's context must be an Activity or this cast throws. The width is read once, so
        // later size changes are not picked up.
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();    // 屏幕宽（像素，如：480px）
        frontWheelIv = (ImageView) view.findViewById(R.id.frontWheelIv);
        backWheelIv = (ImageView) view.findViewById(R.id.backWheelIv);
        lightIv = (ImageView) view.findViewById(R.id.lightIv);
        // The drawables are built here, while context is still set, because release later clears
        // it.
        frontWheelDrawable = makeFrontWheelDrawable();
        frontWheelIv.setImageDrawable(frontWheelDrawable);
        backWheelDrawable = makeBackWheelDrawable();
        backWheelIv.setImageDrawable(backWheelDrawable);
        lightDrawable = makeLightDrawable();
        lightIv.setImageDrawable(lightDrawable);
        bgIv = (ImageView) view.findViewById(R.id.bgIv);
        bgFakeIv = (ImageView) view.findViewById(R.id.bgFakeIv);
    }

    public void startAnimation() {
        frontWheelDrawable.start();
        backWheelDrawable.start();
        lightDrawable.start();
        makeBgAnimation();
    }

    /**
     * animator is only created by startAnimation, so release must come after it or
     * animator.cancel() meets null.
     */
    public void release() {
        context = null;
        frontWheelDrawable.stop();
        backWheelDrawable.stop();
        lightDrawable.stop();
        animator.cancel();
    }

    /**
     * Three 30 ms frames give a 90 ms spin cycle, and an AnimationDrawable loops by default. The
     * back wheel uses the same timing.
     */
    private AnimationDrawable makeFrontWheelDrawable() {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable0 = context.getResources().getDrawable(R.mipmap.car_front_wheel_frame0);
        Drawable drawable1 = context.getResources().getDrawable(R.mipmap.car_front_wheel_frame1);
        Drawable drawable2 = context.getResources().getDrawable(R.mipmap.car_front_wheel_frame2);
        animationDrawable.addFrame(drawable0, 30);
        animationDrawable.addFrame(drawable1, 30);
        animationDrawable.addFrame(drawable2, 30);
        return animationDrawable;
    }

    private AnimationDrawable makeBackWheelDrawable() {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable0 = context.getResources().getDrawable(R.mipmap.car_back_wheel_frame0);
        Drawable drawable1 = context.getResources().getDrawable(R.mipmap.car_back_wheel_frame1);
        Drawable drawable2 = context.getResources().getDrawable(R.mipmap.car_back_wheel_frame2);
        animationDrawable.addFrame(drawable0, 30);
        animationDrawable.addFrame(drawable1, 30);
        animationDrawable.addFrame(drawable2, 30);
        return animationDrawable;
    }

    /**
     * Two 800 ms frames make the light blink once every 1.6 s.
     */
    private AnimationDrawable makeLightDrawable() {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable0 = context.getResources().getDrawable(R.mipmap.car_light_off);
        Drawable drawable1 = context.getResources().getDrawable(R.mipmap.car_light_on);
        animationDrawable.addFrame(drawable0, 800);
        animationDrawable.addFrame(drawable1, 800);
        return animationDrawable;
    }

    /**
     * Runs from 0 to screenWidth in 3 s, linear and repeating without end. With a width of 480, at
     * x = 240 bgIv is shifted 240 px right and bgFakeIv sits at -240, so together they fill the
     * screen. At x = 480 bgFakeIv has reached 0, which is where bgIv starts again on the next
     * cycle.
     */
    private void makeBgAnimation() {
        animator = ValueAnimator.ofInt(0, screenWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Integer, and this cast unboxes it.
                int x = (int) animation.getAnimatedValue();
                bgIv.setTranslationX(x);
                bgFakeIv.setTranslationX(x - screenWidth);
            }
        });
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

}

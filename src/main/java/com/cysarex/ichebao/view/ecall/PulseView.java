/*
 * Draws a pulse effect from three centered copies of one image. The third copy sits still at half
 * scale, while the other two loop, each growing from half to full size and fading from 0.5 alpha
 * to 0, with the second starting 900 ms after the first. startAnimation and stopAnimation set the
 * running flag. onResume and onPause restart or clear the animations according to that flag, so
 * the host's lifecycle calls should be forwarded to them.
 */
package com.cysarex.ichebao.view.ecall;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysarex.ichebao.utils.DisplayUtil;

public class PulseView extends RelativeLayout {
    private static final float RATE = 0.5F;                                             // 要放大的比例
    private static final int ANIM_DURATION_TIME = 1500;                                     // 动画时间
    /**
     * 1500 * 3 / 5 = 900 ms between the two pulses.
     */
    private static final int ANIM_DELAY_TIME = ANIM_DURATION_TIME * 3 / 5;                // 每个动画播放之间的差值时间

    private ImageView imageViewOne;
    private ImageView imageViewTwo;
    private ImageView imageViewThree;

    private boolean animationRunning;

    /**
     * Given in dp; addPulse converts them to pixels.
     */
    private int width = 0;
    private int height = 0;

    public PulseView(Context context, int width, int height, int pulseResource) {
        super(context);
        this.width = width;
        this.height = height;
        addPulse();
        setPulseResource(pulseResource);
    }

    private void setPulseResource(int resource) {
        imageViewOne.setImageResource(resource);
        imageViewTwo.setImageResource(resource);
        imageViewThree.setImageResource(resource);
        // Half scale matches the scale the pulses start from, so this copy stays as the still core
        // they grow out of.
        imageViewThree.setScaleX(RATE);
        imageViewThree.setScaleY(RATE);
    }

    private void addPulse() {
        // All three images share one centered size.
        LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(getContext(), width), DisplayUtil.dip2px(getContext(), height));
        lp.addRule(CENTER_IN_PARENT);

        imageViewOne = new ImageView(getContext());
        // This is the int overload, with a range of 0 to 255, so the pulse images start hidden and
        // start() later makes them opaque with 255.
        imageViewOne.setAlpha(0);
        addView(imageViewOne, lp);

        imageViewTwo = new ImageView(getContext());
        imageViewTwo.setAlpha(0);
        addView(imageViewTwo, lp);

        imageViewThree = new ImageView(getContext());
        addView(imageViewThree, lp);
    }

    private void makeAnimation(final float fromScaleSize, final float toScaleSize, long startOffset, final View view) {
        try {
            // true makes the scale and alpha animations share the set's interpolator.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(fromScaleSize, toScaleSize, fromScaleSize, toScaleSize,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleAnimation.setDuration(ANIM_DURATION_TIME);
            scaleAnimation.setRepeatCount(0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0F);
            alphaAnimation.setDuration(ANIM_DURATION_TIME);
            alphaAnimation.setRepeatCount(0);

            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            // fillAfter keeps each pulse at its faded, full-size end state until its next run
            // begins.
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.setStartOffset(startOffset);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each run restarts itself with a 300 ms offset, so the loop has no stop
                    // condition of its own. Both pulses have the same length, so the 900 ms gap
                    // holds: the second pulse ends at 2400 ms and restarts at 2700, the first ends
                    // at 1500 and restarts at 1800.
                    makeAnimation(fromScaleSize, toScaleSize, 300L, view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animationSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAnimation() {
        animationRunning = true;
        start();
    }

    public void stopAnimation() {
        animationRunning = false;
        stop();
    }

    /**
     * Calling this again restarts both pulses from scale 0.5, with the second 900 ms behind.
     */
    private void start() {
        imageViewOne.setAlpha(255);
        imageViewTwo.setAlpha(255);
        makeAnimation(0.5f, 1f, 0L, imageViewOne);
        makeAnimation(0.5f, 1f, ANIM_DELAY_TIME, imageViewTwo);
    }

    private void stop() {
        imageViewOne.setAlpha(0);
        imageViewTwo.setAlpha(0);
        imageViewOne.clearAnimation();
        imageViewTwo.clearAnimation();
    }

    public void onResume() {
        if (animationRunning) {
            start();
        }
    }

    /**
     * The running flag is left unchanged here, so onResume can restart the pulse.
     */
    public void onPause() {
        if (animationRunning) {
            stop();
        }
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }
}

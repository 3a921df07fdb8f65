/*
 * Static helpers that start view animations, either loaded from animation resources or built in
 * code from the view's current size. Each helper starts its animation on the given view and
 * returns at once. The slide and rotate helpers read their duration from one shared integer
 * resource and call an optional FinishedCallback when the animation ends. Only two helpers change
 * visibility.
 */
package com.peltafen.gpsapp.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltafen.gpsapp.R;

public class GeneralAnimationUtils {

    public static void showView(Context context, View view) {
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.view_anim_show);
        view.startAnimation(ani);
    }

    public static void hideView(Context context, View view) {
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.view_anim_hide);
        view.startAnimation(ani);
    }

    public static Animation showSlideToLeft(Context context, View v, final FinishedCallback callback) {
        // The X offset runs from one view width to zero, so the view slides in from the right into
        // its place. The width is read now; a view not yet laid out has width 0 and will not move.
        TranslateAnimation tran = new TranslateAnimation(v.getWidth(), 0, 0, 0);
        tran.setDuration(context.getResources().getInteger(R.integer.anim_time_delay));
        tran.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback may be null, so it runs only when one was given.
                if (callback != null) {
                    callback.finish();
                }
            }
        });

        v.startAnimation(tran);
        // The animation is returned so the caller can cancel it or replace its listener.
        return tran;
    }

    public static Animation hideSlideToRight(Context context, View v, final FinishedCallback callback) {
        // The X offset runs from zero to one view width. Fill-after is not set, so once it ends
        // the view is drawn back in its own place unless the callback hides it.
        TranslateAnimation tran = new TranslateAnimation(0, v.getWidth(), 0, 0);
        tran.setDuration(context.getResources().getInteger(R.integer.anim_time_delay));
        tran.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.finish();
                }
            }
        });
        v.startAnimation(tran);
        return tran;
    }

    public static void stopLoadingDots(ImageView loading) {
        // The background must be an AnimationDrawable or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) loading.getBackground();
        // The view is hidden only when the animation was running; a stopped one leaves visibility
        // unchanged.
        if (drawable.isRunning()) {
            drawable.stop();
            loading.setVisibility(View.GONE);
        }
    }

    public static void startRotateAnimation(Context context, View v, int angle, final FinishedCallback callback) {
        // The pivot is the view centre in pixels. A 100x60 view turns about (50, 30). Each call
        // starts again from angle 0, not from the last angle.
        RotateAnimation anim = new RotateAnimation(0, angle, v.getWidth() / 2, v.getHeight() / 2);
        anim.setDuration(context.getResources().getInteger(R.integer.anim_time_delay));
        // Fill-after keeps the view drawn at the final angle after the animation ends.
        anim.setFillAfter(true);
        anim.setRepeatMode(Animation.RESTART);
        // The linear interpolator turns the view at a constant speed.
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.finish();
                }
            }
        });

        v.startAnimation(anim);
    }

    public static void startTopToBottom(Context context, View view) {
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.view_top_to_bottom);
        view.startAnimation(ani);
        // Visibility is set right after the animation starts, so the view's end state does not
        // depend on the animation finishing.
        view.setVisibility(View.GONE);
    }

    public static void startBottomToTop(Context context, View view) {
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.view_bottom_to_top);
        view.startAnimation(ani);
        view.setVisibility(View.VISIBLE);
    }

    public static void moveViewToDown(Context context, View view) {
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.view_move_down);
        view.startAnimation(ani);
    }

    public static void moveViewToTop(Context context, View view) {
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.view_move_top);
        view.startAnimation(ani);
    }

    public static void animRemoveAddress(Context context, View view) {
        // Uses the same resource as startBottomToTop but leaves visibility unchanged.
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.view_bottom_to_top);
        view.startAnimation(ani);
    }

    public static void animShowListview(Context context, ListView list) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_item_slide_in);
        // This only sets the layout animation; the list plays it on its next layout of its
        // children.
        list.setLayoutAnimation(controller);
    }

    public static void startLeftToRight(Context context, View view){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.view_scale_left_to_right);
        view.startAnimation(animation);
    }

    public static void viewAnimRighttoLeft(Context context, View view){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.view_right_to_left);
        // Reset clears any state left from an earlier run. setAnimation only attaches the
        // animation and does not start it, so it runs when the view is next drawn.
        animation.reset();
        view.setAnimation(animation);

    }

    public static void viewAnimLefttoRight(Context context, View view){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.view_left_to_right);
        // Same reset-and-attach steps as viewAnimRighttoLeft, using the left-to-right resource.
        animation.reset();
        view.setAnimation(animation);

    }

}

/*
 * Drives one GifImageView, showing a resource either as its background or as its image sized to
 * fit the width and height given at construction. Every start call first stops a running GIF
 * image, and image starts either run an animatable drawable or fade the view in. The scaleUpImage
 * field keeps the previous call's mode so that switching away from scaling resets the layout.
 * After recycle drops the view, the null-checked methods do nothing, while addAnimationListener,
 * addAnimationListenerForinfinity and startAfter need the view and must not be called.
 */
package com.melriro.core;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FragmentAnimationManager {

    private DisplayMetrics displayMetrics;
    private Resources resources;
    private GifImageView gifImageView;
    public static final int SKIP = -1;

    public enum IMAGE_MARGINS{WITHOUT_MARGIN, WITH_MARGIN};

    private final int width;
    private final int height;

    private boolean scaleUpImage = true;

    public FragmentAnimationManager(DisplayMetrics displayMetrics,Resources resources, GifImageView gifImageView, int width, int height) {
        this.displayMetrics = displayMetrics;
        this.resources = resources;
        this.gifImageView = gifImageView;
        this.width = width;
        this.height = height;
    }

    /**
     * Uses the background, not the image; clearing with 0 first drops the old background, and
     * addAnimationListener later reads this background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void start(int resourceId){
        this.stop();
        gifImageView.setBackgroundResource(0);
        gifImageView.setBackgroundResource(resourceId);
    }

    public void start(int resourceId, IMAGE_MARGINS imageMargins, int error_title_height, boolean scaleUpImage){
        this.stop();

        if(gifImageView != null) {

            // A resource id of 0 only clears the image and leaves the layout params unchanged.
            if (resourceId == 0) {
                gifImageView.setImageResource(0);
            } else {

                Drawable d = resources.getDrawable(resourceId);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();
                
                if (scaleUpImage) {
                    // The image keeps its width/height ratio at the largest size that fits, e.g. a
                    // 2:1 drawable in a 300x500 view with a 100 px title gets 300x150.
                    float intrinsicRatio = (float)d.getIntrinsicWidth() / d.getIntrinsicHeight();

                    lp.width = (int)Math.min(width, (height - error_title_height) * intrinsicRatio);
                    lp.height = (int)(lp.width / intrinsicRatio);

                }
                else
                {
                    if(this.scaleUpImage != scaleUpImage)
                    {
                        // ScaleType has been changed, therefore the params must be reset
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    }
                }

                // Kept for the next call, which compares against it to decide whether the layout
                // must be reset.
                this.scaleUpImage = scaleUpImage;
                if (imageMargins.equals(IMAGE_MARGINS.WITH_MARGIN)){
                   // 20 dp on every side converted to pixels, e.g. density 2.0 gives 40 px
                   // margins.
                   lp.setMargins((int)(20 * displayMetrics.density),(int)(20 * displayMetrics.density),(int)(20 * displayMetrics.density),(int)(20 * displayMetrics.density));
                }else {
                    lp.setMargins(0,0,0,0);
                }

                gifImageView.setLayoutParams(lp);

                // Clearing first makes the view load the drawable again even when the same id was
                // shown before.
                gifImageView.setImageResource(0);
                gifImageView.setImageResource(resourceId);
                // GIF drawables are animatable and are started; static drawables get a 1.2 second
                // fade from 10% to full opacity instead.
                if (gifImageView.getDrawable() instanceof android.graphics.drawable.Animatable) {
                    ((android.graphics.drawable.Animatable) gifImageView.getDrawable()).start();
                } else {
                    ObjectAnimator.ofFloat(gifImageView, View.ALPHA, 0.1f, 1.0f).setDuration(1200).start();
                }
            }
        }
    }

    /**
     * Clears both the image and the background, since the two start methods use different slots.
     */
    public void removeLastAnimation(){
        if (gifImageView == null) return;
        gifImageView.setImageResource(0);
        gifImageView.setBackgroundResource(0);
    }

    public void recycle(){
        if(gifImageView != null){
            this.stop();
            this.gifImageView = null;
        }
    }

    /**
     * The background must be a GifDrawable, as set through start(int), or the cast fails; a null
     * runnable makes completion a no-op.
     */
    public void addAnimationListener(final Runnable runnable){
        GifDrawable drawable = (GifDrawable)gifImageView.getBackground();
        drawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Resetting after each completed loop restarts the GIF image so it keeps playing; the image
     * must be a GifDrawable.
     */
    public void addAnimationListenerForinfinity(){
        final GifDrawable drawable = (GifDrawable)gifImageView.getDrawable();
        drawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                drawable.reset();
            }
        });
    }

    /**
     * Only a GIF set as the image is stopped; a GIF background keeps running.
     */
    public void stop() {
        if (gifImageView == null) return;
        GifDrawable drawable = (gifImageView.getDrawable() instanceof GifDrawable) ? (GifDrawable)gifImageView.getDrawable() : null;
        if (drawable != null) drawable.stop();

    }

    /**
     * Sets the image without stopping, sizing, margins or animation.
     */
    public void startAfter(int resourceId)
    {
        gifImageView.setImageResource(resourceId);
    }
}

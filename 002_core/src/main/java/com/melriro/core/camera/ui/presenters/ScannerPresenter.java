/*
 * Sizes and animates the scanner overlay on the camera view. The overlay has a rectangle
 * container, whose layout size is set from dp values, and a line image that can be coloured and
 * run through the slide_up animation. Views are found once from the root passed to the
 * constructor. startScannerLine and stopScannerLine switch the line's visibility together with its
 * animation.
 */
package com.melriro.core.camera.ui.presenters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melriro.core.R;

public class ScannerPresenter implements IScannerPresenter {

    private ViewGroup cameraScannerRect;
    private ImageView cameraScannerLine;

    public ScannerPresenter(View root) {
        findViews(root);
    }

    private void findViews(View fragmentRoot) {
        cameraScannerRect = (ViewGroup) fragmentRoot.findViewById(R.id.camera_scanner_rect);
        cameraScannerLine = (ImageView) fragmentRoot.findViewById(R.id.scanner_line);
    }

    /**
     * Set Camera scanner rect size
     *
     * @param context
     * @param dpWidth  scanner width in dp
     * @param dpHeight scanner height in dp
     */
    @Override
    public void setScannerRectSize(final Context context, int dpWidth, int dpHeight) {

        // A zero in either dimension leaves the current size untouched.
        if (dpWidth == 0 || dpHeight == 0) {
            return;
        }

        int width;
        int height;

        // MATCH_PARENT as the height makes both dimensions fill the parent, whatever width was
        // given.
        if (dpHeight == FrameLayout.LayoutParams.MATCH_PARENT) {
            width = FrameLayout.LayoutParams.MATCH_PARENT;
            height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Converts dp to pixels by display density, rounded; for example 200 dp at density 2.0
            // gives 400 px.
            width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, dm));
            height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, dm));
        }
        final ViewGroup.LayoutParams lpScannerRect = cameraScannerRect.getLayoutParams();
        lpScannerRect.width = width;
        lpScannerRect.height = height;
        // Reassigning the params is what makes the new size take effect in layout.
        cameraScannerRect.setLayoutParams(lpScannerRect);

    }

    @Override
    public void setScannerLineColor(int color) {
        cameraScannerLine.setBackgroundColor(color);
    }

    @Override
    public void startScannerLine(Context context) {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        cameraScannerLine.setVisibility(View.VISIBLE);
        cameraScannerLine.startAnimation(slideUpAnimation);
    }

    @Override
    public void stopScannerLine() {
        cameraScannerLine.clearAnimation();
        cameraScannerLine.setVisibility(View.GONE);
    }
}

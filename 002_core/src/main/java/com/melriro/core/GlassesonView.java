/*
 * Inflates the SDK layout into a RelativeLayout that holds the camera preview, a verification
 * area, an error frame and a tutorial frame. The constructor wires up the sub-views, then sizes
 * the error container and shifts the camera preview once, based on the real screen size. It also
 * installs default camera-size and handler factories, which callers can replace.
 */
package com.melriro.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The view of the sdk. Contains the camera view, the verification layout, the error frame and the
 * tutorial frame.
 */
class GlassesonView extends RelativeLayout {

    private final FrameLayout errorFragmentLayout;
    private Context context;
    private ICameraHandlerFactory cameraHandlerFactory;
    private Activity hostApplication;
    private CameraSurfaceView cameraSurfaceView;

    public RelativeLayout verificationLayout;
    public FrameLayout tutorialFragmentLayout;
    /**
     * Set only after setCameraLayout succeeds, so later calls return early; a failed attempt
     * leaves it false and the next call retries.
     */
    private boolean ALREADY_SET_VIEW_HEIGHT = false;

    public GlassesonView(final Context context) {
        super(context);
        this.context = context;
        View view = inflate(context, R.layout.glasseson_sdk_view, this);
        view.setBackgroundColor(Color.TRANSPARENT);

        this.verificationLayout = (RelativeLayout) view.findViewById(R.id.app_content);

        errorFragmentLayout = (FrameLayout) view.findViewById(R.id.frame_container);
        tutorialFragmentLayout = (FrameLayout) view.findViewById(R.id.tutorial_frame);
        // initCameraView looks up cameraSurfaceView before setCameraLayout reads its layout
        // params.
        initCameraView(new CopyGlassCameraSizesConfiguration());
        initCameraHandlerFactory(new CopyGlassCameraHandlersFactory());
    }

    public void initCameraView(CameraSizesConfiguration cameraSizes) {
        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.cameraSurfaceView);
        setCameraLayout();
        cameraSurfaceView.setICameraSizes(cameraSizes);
    }

    public void initCameraHandlerFactory(ICameraHandlerFactory cameraHandlerFactory) {
        this.cameraHandlerFactory = cameraHandlerFactory;
    }

    /**
     * getRealMetrics needs API 17, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setCameraLayout() {
        if (ALREADY_SET_VIEW_HEIGHT == true) return;
        try {
            RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.error_and_frame_container);
            // take screen dimensions
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Real metrics include the system bars, so this is the full display size.
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            if (displayMetrics != null) {
                float height;
                int width = displayMetrics.widthPixels;
                int realHeight = displayMetrics.heightPixels;
                // The error frame gets the gap between the long and short sides in either
                // orientation; for example, 1080 x 1920 gives 840 px.
                if (realHeight > width) {
                    height = realHeight - (float) (width);
                }
                else {
                    height = width - (float) (realHeight);
                }

                final int error_height_in_px = (int) height;

                layoutParams.height = error_height_in_px;
                frameLayout.setLayoutParams(layoutParams);
                // adjust preview

                RelativeLayout.LayoutParams cameraLayoutParams = (RelativeLayout.LayoutParams) cameraSurfaceView.getLayoutParams();
                // Half the gap goes onto the preview's top margin and is taken back by a negative
                // bottom margin, e.g. 420 and -420 for an 840 px gap. This shifts the preview down
                // without changing its height.
                cameraLayoutParams.topMargin = error_height_in_px / 2;
                cameraLayoutParams.bottomMargin = -1 * (error_height_in_px / 2);
                cameraSurfaceView.setLayoutParams(cameraLayoutParams);
                ALREADY_SET_VIEW_HEIGHT = true;
            }

        }
        catch (Exception e) {
            // Any failure, such as a missing view, is printed and swallowed, leaving the layout
            // unchanged.
            e.printStackTrace();
        }

    }

    public void setHostActivity(Activity hostApplication) {
        this.hostApplication = hostApplication;
    }
}

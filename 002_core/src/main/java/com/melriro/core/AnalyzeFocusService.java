/*
 * Drives camera focus through the camera listener given to init. It either switches to continuous
 * focus with a stored runnable callback, or focuses on a screen rectangle with a listener and
 * remembers that rectangle. It also holds a focus-on-markers flag and the image size before
 * cropping for other code to read. A shared instance is created lazily by instance(), but the
 * constructor is public, so other instances can exist. init must run before setFocusOnMarkers,
 * which uses the listener without a guard.
 */
package com.melriro.core;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.melriro.core.draft.native_ui.GlassesonFragment;

public class AnalyzeFocusService implements IFocusService {
    boolean tryingToFocus;

    private GlassesonFragment.OnCameraInteractionListener cameraListener;
    private DisplayMetrics displayMetrics;
    private Runnable onMarkersFocusListner;
    private Rect lastFocusRect;

    public Rect latestCropRectForLandscapeImage;
    private static AnalyzeFocusService instance;
    private boolean focusOnMarkers;

    private int widthBeforeCrop;
    private int heightBeforeCrop ;

    public void init(GlassesonFragment.OnCameraInteractionListener cameraListener, DisplayMetrics displayMetrics) {
        this.cameraListener = cameraListener;
        this.displayMetrics = displayMetrics;
    }

    public static AnalyzeFocusService instance() {
        if (instance == null) {
            instance = new AnalyzeFocusService();
        }
        return instance;
    }

    public AnalyzeFocusService() {

    }

    @Override
    public void setContinuesFocus() {
        try {
            synchronized (this) {
                // Uses the runnable set through setOnMarkersFocusListener, or null if none was
                // set. Any exception, including the one raised when init has not run, is printed
                // and swallowed.
                cameraListener.setCameraWithoutRestart(new CameraPropertiesBuilder().setFocusPropertyWithRunnable(CameraPropertiesBuilder.CONTINUS_FOCUS, onMarkersFocusListner));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setFocusOnMarkers(OnMarkersFocusListner onMarkersFocusListner, Rect rectOnScreen) {
        synchronized (this) {
            cameraListener.setCameraWithoutRestart(new CameraPropertiesBuilder()
                    .setDisplayMatrix(displayMetrics)
                    .setFocusAreaWithListener(rectOnScreen, onMarkersFocusListner));
            lastFocusRect = rectOnScreen;
        }

        tryingToFocus = true;
        cameraListener.setCameraWithoutRestart(new CameraPropertiesBuilder()
                .setDisplayMatrix(displayMetrics)
                .setFocusAreaWithListener(rectOnScreen, onMarkersFocusListner));
        lastFocusRect = rectOnScreen;
    }

    /**
     * Stored for the next setContinuesFocus call; it does not change a focus request that is
     * already active.
     */
    public void setOnMarkersFocusListener(Runnable onMarkersFocusListner) {
        this.onMarkersFocusListner = onMarkersFocusListner;
    }

    public boolean isFocusOnMarkers() {
        return focusOnMarkers;
    }

    public void setFocusOnMarkersFlag(boolean flag) {
        this.focusOnMarkers = flag;
    }

    /**
     * Plain storage: the two getters return these values, or 0 before the first call.
     */
    public void setSizeBeforeCrop(int width, int height) {
        this.widthBeforeCrop = width;
        this.heightBeforeCrop = height;
    }

    public int getSizeWidthBeforeCrop() {
        return this.widthBeforeCrop;
    }

    public int getSizeHeightBeforeCrop() {
        return this.heightBeforeCrop;
    }

}

/*
 * Gives camera code one entry point for the on-screen overlays: the prescription readout, focus
 * indicator, scanner line, focus border, preview button and device-calibration marker rings. Most
 * calls are wrapped in a Runnable and posted to a Handler on the main looper, so they can be
 * issued from any thread while the posted presenter work runs on the UI thread. The application
 * context is kept only through a weak reference. Calls that need it read it at call time and are
 * dropped if it has been cleared. The focus-border and preview-button presenters are built on
 * first request and share that reference and handler.
 */
package com.melriro.core.camera.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melriro.core.ShowPrescriptionOnVerifyAction;
import com.melriro.core.camera.ui.presenters.DeviceCalibrationMarkersRingsPresenter;
import com.melriro.core.camera.ui.presenters.FocusBorderIndicatorPresenter;
import com.melriro.core.camera.ui.presenters.FocusIndicatorPresenter;
import com.melriro.core.camera.ui.presenters.IFocusBorderIndicatorPresenter;
import com.melriro.core.camera.ui.presenters.IFocusIndicatorPresenter;
import com.melriro.core.camera.ui.presenters.IPrescriptionLivePresenter;
import com.melriro.core.camera.ui.presenters.IPreviewButtonPresenter;
import com.melriro.core.camera.ui.presenters.IScannerPresenter;
import com.melriro.core.camera.ui.presenters.PrescriptionLivePresenter;
import com.melriro.core.camera.ui.presenters.PreviewButtonPresenter;
import com.melriro.core.camera.ui.presenters.ScannerPresenter;
import com.melriro.core.devicecalibration.objects.MarkerRingInfo;

import java.lang.ref.WeakReference;

public class CameraPresentersManager implements ICameraPresentersManager {


    private IPrescriptionLivePresenter prescriptionPresenter;
    private IFocusIndicatorPresenter focusIndicatorPresenter;
    private IScannerPresenter scannerPresenter;
    /**
     * This and the preview button presenter stay null until their getters first build them.
     */
    private IFocusBorderIndicatorPresenter focusBorderIndicatorPresenter;
    private PreviewButtonPresenter previewButtonPresenter;
    private DeviceCalibrationMarkersRingsPresenter dcMatrixMarkersPresenter;

    // Handler
    private Handler mHandler;

    // Parent View
    private View fragmentRoot;

    // Context
    private WeakReference<Context> mContext;

    public CameraPresentersManager(Context context, View fragmentRootView) {
        // Keeps the application context, not the one passed in, and only weakly; methods that need
        // it check for null before posting.
        mContext = new WeakReference<>(context.getApplicationContext());
        fragmentRoot = fragmentRootView;
        // Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
        // made the call.
        mHandler = new Handler(Looper.getMainLooper());

        // Presenters that look up their views in their constructors need the root view to already
        // contain those layouts when the manager is built.
        prescriptionPresenter = new PrescriptionLivePresenter(fragmentRootView);
        focusIndicatorPresenter = new FocusIndicatorPresenter(fragmentRootView);
        scannerPresenter = new ScannerPresenter(fragmentRootView);
        // Unlike the others, the marker presenter receives the context exactly as passed, not the
        // application context, and holds it directly.
        dcMatrixMarkersPresenter = new DeviceCalibrationMarkersRingsPresenter(context, fragmentRootView);
    }
///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Prescription live
//
///////////////////////////////////////////////////////////////////////////////////////////////////



    @Override
    public void updatePrescriptionInfo(final ShowPrescriptionOnVerifyAction action) {
        // The context is read on the calling thread and captured for the Runnable; if it is
        // already cleared, the update is silently dropped rather than posted.
        final Context context = mContext.get();
        if (context != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    prescriptionPresenter.updatePrescriptionInfo(context, action);
                }
            });
        }
    }

    @Override
    public void hidePrescriptionInfo() {
        // Hiding needs no context, so it is posted unconditionally.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prescriptionPresenter.hidePrescriptionInfo();
            }
        });
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Focus
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void showFocusIndicator(final int x, final int y) {
        // Coordinates are passed through unchanged; they are captured at call time and applied
        // later on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                focusIndicatorPresenter.showFocusIndicator(x, y);
            }
        });
    }

    @Override
    public void hideFocusIndicator() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                focusIndicatorPresenter.hideFocusIndicator();
            }
        });
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Scanner
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setScanRectSize(final int dpWidth, final int dpHeight) {
        // Sizes are given in dp and handed with the context to the presenter; nothing is posted
        // when the context has been cleared.
        final Context context = mContext.get();
        if (context != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    scannerPresenter.setScannerRectSize(context, dpWidth, dpHeight);
                }
            });
        }
    }

    @Override
    public void setShadowTrapezoid(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
    }

    @Override
    public void setScannerLineColor(int color) {
        scannerPresenter.setScannerLineColor(color);
    }

    @Override
    public void startScannerLine() {
        // Same context check as above: a cleared context means the scanner line is never started.
        final Context context = mContext.get();
        if (context != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    scannerPresenter.startScannerLine(context);
                }
            });
        }
    }
    @Override
    public void stopScannerLine() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scannerPresenter.stopScannerLine();
            }
        });
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Border Indicator
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public IFocusBorderIndicatorPresenter getFocusBorderIndicatorPresenter() {
        // Created on the first call; later calls return the same instance. The presenter posts its
        // own view changes through the shared handler, so callers use it directly.
        if (focusBorderIndicatorPresenter == null) {
            focusBorderIndicatorPresenter = new FocusBorderIndicatorPresenter(mContext, fragmentRoot, mHandler);
        }
        return focusBorderIndicatorPresenter;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Show Button
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public IPreviewButtonPresenter getShowButtonPresenter() {
        // Same lazy pattern: one PreviewButtonPresenter per manager, built with the shared context
        // reference and main-thread handler.
        if (previewButtonPresenter == null) {
            previewButtonPresenter = new PreviewButtonPresenter(mContext, fragmentRoot, mHandler);
        }
        return previewButtonPresenter;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Device calibration markers/rings
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void showDeviceCalibrationMarkersRings(final MarkerRingInfo[] markers, final int markerDiameterPx) {
        // The markers array is captured by reference, not copied, and read only when the Runnable
        // runs; the presenter expects at least four entries.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dcMatrixMarkersPresenter.showMarkersRings(markers, markerDiameterPx);
            }
        });
    }


    @Override
    public void hideDeviceCalibrationMarkersRings() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dcMatrixMarkersPresenter.hideMarkersRings();
            }
        });
    }

    @Override
    public void updateMarkersDetectionIndication(final boolean[] detectionOutputs) {
        // The boolean array is read on the UI thread after posting, so changes the caller makes to
        // it before the Runnable runs are what gets shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dcMatrixMarkersPresenter.updateMarkersDetectionIndication(detectionOutputs);
            }
        });
    }
}

/*
 * Contract for the camera screen's UI overlays: prescription readout, focus indicator, scanner
 * rectangle and line, focus border, preview button and calibration marker rings.
 */
package com.melriro.core.camera.ui;

import android.graphics.Point;

import com.melriro.core.ShowPrescriptionOnVerifyAction;
import com.melriro.core.camera.ui.presenters.IFocusBorderIndicatorPresenter;
import com.melriro.core.camera.ui.presenters.IPreviewButtonPresenter;
import com.melriro.core.devicecalibration.objects.MarkerRingInfo;

public interface ICameraPresentersManager {

    // Prescription

    void updatePrescriptionInfo(final ShowPrescriptionOnVerifyAction action);

    void hidePrescriptionInfo();

    // Focus indicator

    void showFocusIndicator(int x, int y);
    void hideFocusIndicator();

    // Scanner

    void setScanRectSize(int dpWidth, int dpHeight);
    /**
     * The four corners are given clockwise, starting from the top left.
     */
    void setShadowTrapezoid(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft);
    void setScannerLineColor(int color);
    void startScannerLine();
    void stopScannerLine();

    // Border Indicator
    IFocusBorderIndicatorPresenter getFocusBorderIndicatorPresenter();

    // Show Button
    IPreviewButtonPresenter getShowButtonPresenter();

    // device calibration markers
    void showDeviceCalibrationMarkersRings(final MarkerRingInfo[] markers, final int markerDiameterPx);
    void hideDeviceCalibrationMarkersRings();
    /**
     * Expects one flag per marker, in the same order as the markers passed to
     * showDeviceCalibrationMarkersRings.
     */
    void updateMarkersDetectionIndication(boolean[] detectionOutputs);

}

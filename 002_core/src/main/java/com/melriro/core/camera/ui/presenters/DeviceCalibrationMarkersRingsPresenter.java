/*
 * Positions, sizes and colors four calibration marker rings over the camera view and toggles a
 * detection indication for each marker. The four marker views are found once at construction and
 * kept in list order. Both the info array and the detection flags are matched to markers by index.
 * Methods touch views directly, so they must run on the UI thread.
 */
package com.melriro.core.camera.ui.presenters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;

import com.melriro.core.R;
import com.melriro.core.devicecalibration.objects.MarkerRingInfo;
import com.melriro.core.logs.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceCalibrationMarkersRingsPresenter {
    private static final String TAG = DeviceCalibrationMarkersRingsPresenter.class.getSimpleName();
    /**
     * Matches the four marker view ids below; both input arrays must hold at least this many
     * entries or indexing throws.
     */
    private static final int MARKERS_COUNT = 4;

    private Context mContext;
    private View markersRingsRoot;
    private List<MarkerView> markersViews = new ArrayList<>(MARKERS_COUNT);

    public DeviceCalibrationMarkersRingsPresenter(Context context, View cameraFragmentRoot) {
        mContext = context;
        findViews(cameraFragmentRoot);
    }

    /**
     * A missing marker id fails with a NullPointerException, because MarkerView immediately
     * searches inside the view it is given.
     */
    private void findViews(View fragmentRoot) {
        markersRingsRoot = fragmentRoot.findViewById(R.id.camera_deviceCalibration_markersRings_root);
        markersViews.add(new MarkerView(fragmentRoot.findViewById(R.id.camera_deviceCalibration_markersRings_1)));
        markersViews.add(new MarkerView(fragmentRoot.findViewById(R.id.camera_deviceCalibration_markersRings_2)));
        markersViews.add(new MarkerView(fragmentRoot.findViewById(R.id.camera_deviceCalibration_markersRings_3)));
        markersViews.add(new MarkerView(fragmentRoot.findViewById(R.id.camera_deviceCalibration_markersRings_4)));
    }


    public void showMarkersRings(MarkerRingInfo[] markersInfo, int markerDiameterPx) {
        for (int i = 0; i < MARKERS_COUNT; i++) {
            final MarkerView marker = markersViews.get(i);
            final int markerColor = markersInfo[i].getColorInt();
            final Point markerCoordinates = markersInfo[i].getCoordinates();
            showMarker(mContext, marker, markerDiameterPx, markerCoordinates, markerColor);
            // Runs on each pass and hides all four indications, so newly shown markers start as
            // undetected until a later detection update.
            updateMarkersDetectionIndication(new boolean[] {false, false, false, false});   // marker indication is shown/hidden by it's detection status
        }
        markersRingsRoot.setVisibility(View.VISIBLE);
    }

    public void hideMarkersRings() {
        // Only the container is hidden; each marker keeps its size, position and color for the
        // next show.
        markersRingsRoot.setVisibility(View.GONE);
    }

    public void updateMarkersDetectionIndication(boolean[] markersDetectedStatus) {
        for (int i = 0; i < MARKERS_COUNT; i++) {
            showMarkerIndication(markersViews.get(i).indication, markersDetectedStatus[i]);
        }
    }

    private void showMarker(Context context, MarkerView markerView, int markerDiameterPx, Point markerCoordinates, @ColorInt int markerColor) {
        setMarkerSizeAndPosition(markerView, markerDiameterPx, markerCoordinates);
        setMarkerColor(context, markerView.ring, markerColor);
        markerView.root.setVisibility(View.VISIBLE);
    }

    // change only marker's ring border color
    private void setMarkerColor(Context context, View markerRingView, @ColorInt int markerColor) {
        try {
            // mutate gives this view its own drawable state, so changing the stroke does not
            // recolor other views that share the background resource. A missing or non-gradient
            // background throws and is only logged.
            GradientDrawable drawable = (GradientDrawable) markerRingView.getBackground().mutate();
            // The stroke width is 10 pixels; only the border color changes, not the fill.
            drawable.setStroke(10, markerColor);
            markerRingView.setBackground(drawable);
        } catch (Exception e) {
            Logger.e(TAG, "setMarkerColor error", e);
        }
    }

    private void setMarkerSizeAndPosition(MarkerView markerView, int markerDiameterPx, Point markerPosition) {
        // Change marker ring diameter
        View markerRing = markerView.ring;
        android.view.ViewGroup.LayoutParams ringParams = markerRing.getLayoutParams();
        ringParams.width = markerDiameterPx;
        ringParams.height = markerDiameterPx;
        markerRing.setLayoutParams(ringParams);

        // same for indication
        android.view.ViewGroup.LayoutParams markerIndicationParams = markerView.indication.getLayoutParams();
        // Only the width follows the diameter; the indication's height stays as laid out.
        markerIndicationParams.width = markerDiameterPx;
        markerView.indication.setLayoutParams(markerIndicationParams);

        // important! root view position is the top-left corner of the ring.
        // we have to calc modified position and update the rootview position
        Point markerRootPosition = getMarkerRootPosition(markerView, markerPosition);
        Logger.d(TAG, "setting marker root position to [" + markerRootPosition.x + ", " + markerRootPosition.y + "]");
        markerView.root.setX(markerRootPosition.x);
        markerView.root.setY(markerRootPosition.y);
    }

    private void showMarkerIndication(View markerIndicationView, boolean detectionStatus) {
        if (detectionStatus) {
            markerIndicationView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indication's space in the layout, so the marker
            // does not shift when detection toggles.
            markerIndicationView.setVisibility(View.INVISIBLE);
        }
    }

    private Point getMarkerRootPosition(MarkerView markerView, Point markerPosition) {
        // important! root view position is the top-left corner of the ring.
        // we have to return modified position
        android.view.ViewGroup.LayoutParams ringLayoutParams = markerView.ring.getLayoutParams();
        // Converts the center point to a top-left corner by subtracting half the ring size: for
        // center (300, 200) and diameter 80, the root goes to (260, 160). Integer division rounds
        // odd sizes down, so diameter 81 also gives an offset of 40.
        int markerRingX = markerPosition.x - (ringLayoutParams.width / 2);
        int markerRingY = markerPosition.y - (ringLayoutParams.height / 2);
        return new Point(markerRingX, markerRingY);
    }

    private class MarkerView {
        ViewGroup root;
        View ring;
        View indication;

        MarkerView(View root) {
            this.root = (ViewGroup) root;
            this.ring = root.findViewById(R.id.deviceCalibrationMarker_ring);
            this.indication = root.findViewById(R.id.deviceCalibrationMarker_indication);
        }
    }
}

/*
 * Shows a ShowPrescriptionOnVerifyAction as left and right eye sphere, cylinder and axis values
 * plus a phone-distance row, or hides both rows. The views are found once in the constructor.
 * Updates and hides set the views directly, so they must run on the UI thread, which
 * CameraPresentersManager arranges by posting.
 */
package com.melriro.core.camera.ui.presenters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriro.core.R;
import com.melriro.core.ShowPrescriptionOnVerifyAction;

public class PrescriptionLivePresenter implements IPrescriptionLivePresenter {

    private ViewGroup prescriptionInfoContainer;
    private TextView prescriptionLeftSphere, prescriptionLeftCyl, prescriptionLeftAxis;
    private TextView prescriptionRightSphere, prescriptionRightCyl, prescriptionRightAxis;

    private ViewGroup cameraDistanceContainer;
    private TextView cameraDistance, cameraDistanceExpected;

    public PrescriptionLivePresenter(View fragmentRootView) {
        findViews(fragmentRootView);
    }

    private void findViews(View fragmentRoot) {
        prescriptionInfoContainer = (ViewGroup) fragmentRoot.findViewById(R.id.camera_prescription_container);

        // The eye values are looked up inside the prescription container and the distance views
        // inside the distance container below, so a missing container id fails the constructor
        // with a NullPointerException.
        prescriptionLeftSphere = (TextView) prescriptionInfoContainer.findViewById(R.id.prescription_left_sphere);
        prescriptionLeftCyl = (TextView) prescriptionInfoContainer.findViewById(R.id.prescription_left_cyl);
        prescriptionLeftAxis = (TextView) prescriptionInfoContainer.findViewById(R.id.prescription_left_axis);

        prescriptionRightSphere = (TextView) prescriptionInfoContainer.findViewById(R.id.prescription_right_sphere);
        prescriptionRightCyl = (TextView) prescriptionInfoContainer.findViewById(R.id.prescription_right_cyl);
        prescriptionRightAxis = (TextView) prescriptionInfoContainer.findViewById(R.id.prescription_right_axis);

        cameraDistanceContainer = (ViewGroup) fragmentRoot.findViewById(R.id.camera_distance_container);
        cameraDistance = (TextView) cameraDistanceContainer.findViewById(R.id.camera_distance_actual);
        cameraDistanceExpected = (TextView) cameraDistanceContainer.findViewById(R.id.camera_distance_expected);
    }

    @Override
    public void updatePrescriptionInfo(final Context context, final ShowPrescriptionOnVerifyAction action) {
        if(isEmptyResponse(action)) {
            // An empty or null response hides both rows instead of showing zeros.
            hidePrescriptionInfo();
            return;
        }

        prescriptionLeftSphere.setText(action.l_sph);
        prescriptionLeftCyl.setText(action.l_cyl);
        prescriptionLeftAxis.setText(action.l_axis);
        prescriptionRightSphere.setText(action.r_sph);
        prescriptionRightCyl.setText(action.r_cyl);
        prescriptionRightAxis.setText(action.r_axis);

        prescriptionInfoContainer.setVisibility(View.VISIBLE);

        // Distance row
        cameraDistanceExpected.setText("450");
        // phone_distance is shown as its plain decimal string; the expected value beside it is
        // fixed.
        cameraDistance.setText(String.valueOf(action.phone_distance));
        // The color depends only on the in-range flag, not on any comparison with the expected
        // value shown: green when in range, red otherwise.
        int distanceTextColor = (action.is_distance_in_range ? R.color.green : R.color.red);
        cameraDistance.setTextColor(ContextCompat.getColor(context, distanceTextColor));

        cameraDistanceContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePrescriptionInfo() {
        prescriptionInfoContainer.setVisibility(View.GONE);
        cameraDistanceContainer.setVisibility(View.GONE);
    }

    private boolean isEmptyResponse(ShowPrescriptionOnVerifyAction action) {
        if(action == null) {
            return true;
        }

        // A response counts as empty only when all three values are zero: with distance 0, l_sph
        // "0" and r_sph "-1.25", the values are still shown. Comparing with "0".equals also treats
        // a null sphere as non-zero instead of throwing.
        if(action.phone_distance == 0 && "0".equals(action.l_sph) && "0".equals(action.r_sph)) {
            return true;
        }
        return false;
    }
}

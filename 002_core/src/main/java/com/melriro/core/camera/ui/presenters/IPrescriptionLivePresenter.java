/*
 * Displays or hides the live prescription readout; updating needs a context to resolve resources.
 */
package com.melriro.core.camera.ui.presenters;

import android.content.Context;

import com.melriro.core.ShowPrescriptionOnVerifyAction;

public interface IPrescriptionLivePresenter {
    void updatePrescriptionInfo(final Context context, final ShowPrescriptionOnVerifyAction action);

    void hidePrescriptionInfo();


}

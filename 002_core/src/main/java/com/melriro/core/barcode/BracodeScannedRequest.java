package com.melriro.core.barcode;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.melriro.core.BaseAction;
import com.melriro.core.CameraData;
import com.melriro.core.GlassesOnMultiPartRequest;
import com.melriro.core.NextActionResponse;
import com.melriro.core.config.Preferences;

import java.util.Map;

/**
 * Request sent to the cloud after a barcode was scanned.
 * The parameters in the constructor are used to fill the body of the request to the cloud.
 */

public class BracodeScannedRequest extends GlassesOnMultiPartRequest {

    private Context context;

    /**
     * It fills the body of the request with the given values.
     *
     * @param cameraData : image captured by the camera.
     * @param url : the Url for the request to the cloud.
     */
    public BracodeScannedRequest(String barcodeContents, String pairedDeviceId, String mobileSocketId,
                                 CameraData cameraData, String url, String authorizationToken,
                                 Response.ErrorListener errorListener, final Response.Listener<BaseAction[]> nextActionResponseListener,
                                 Context context) {

        super(url, authorizationToken, cameraData, nextActionResponseListener, errorListener, NextActionResponse.class);
        // Timeout of 12*10000 = 120000 ms (2 minutes), with no retries, so the scan is never
        // submitted twice.
        this.setRetryPolicy(new DefaultRetryPolicy(12*10000, 0, 0));
        this.context = context;

        mBuilder.addTextBody("value", barcodeContents);

        // pairedDeviceId is optional and sent only when present; the other fields are always
        // added.
        if(pairedDeviceId != null) {
            mBuilder.addTextBody("pairedDeviceId", pairedDeviceId);
        }

        mBuilder.addTextBody("mobileSocketId", mobileSocketId);
        mBuilder.addTextBody("phone_model", Build.MODEL);
        // Sends the Android API level as text, for example "23".
        mBuilder.addTextBody("software_version", String.valueOf(Build.VERSION.SDK_INT));
        mBuilder.addTextBody("version", Preferences.getInstance().getVersion());
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();
        // Adds the current flow id from preferences to the parent's headers on every request.
        params.put("GlassesOn-Flow-Id", Preferences.getInstance().getFlow());
        return params;

    }
}

/*
 * Upload contract for a tilt capture: run receives the collected camera data with its index,
 * counts, url and context, and isInTiltError is checked by the handler before it shows feedback.
 */
package com.melriro.core.tilt;

import android.content.Context;

import com.melriro.core.CameraData;

import java.util.ArrayList;

public interface ITiltUploadService {
    void run(ArrayList<CameraData> cameraDataArrayList, int tiltCurrentIndex, int numberOfImages, String url, Context context, int maxSeries);

    boolean isInTiltError();
}

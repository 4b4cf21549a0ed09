package com.melriro.core;

import android.media.CamcorderProfile;

import java.io.File;

/**
 * Override the method {@link ICameraVideoHandler#startRunnableAfterVideoCreated(File, CameraParameters)}
 * in order to do something with the video created.
 * Override the method {@link ICameraVideoHandler#getVideoProfile()} in order determine the
 * quality of the video and the format.
 */
public interface ICameraVideoHandler extends ICameraHandler {

    Runnable startRunnableAfterVideoCreated(File rawVideoFile, CameraParameters cameraParameters);

    CamcorderProfile getVideoProfile();

}

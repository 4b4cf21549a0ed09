/*
 * Connects an open camera to an ICameraHandler. startListener chooses between two paths based on
 * the handler's type. A video handler gets a recording, capped at 9 seconds, written to a cache
 * file and then handed over. Any other handler gets preview frames one at a time: each delivered
 * frame halts delivery until resume is called again. setHandler must come before startListener,
 * and the video path also needs setContext first. onPictureTaken forwards still pictures to the
 * same frame listener.
 */
package com.melriro.core;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.melriro.core.logs.Logger;

import java.io.File;

public class CameraOutput {
    private Camera mCamera;
    private static final String TAG = CameraOutput.class.getSimpleName();
    /**
     * Starts true, so no preview frame reaches the handler until resume is called.
     */
    private boolean haltCameraListener = true;
    private Object frameLock = new Object();
    private CameraParameters cameraParameters;
    private ICameraHandler cameraHandler;
    private ICameraVideoHandler videoHandler;
    private MediaRecorder mMediaRecorder;
    private File mVideoFile;
    /**
     * Bound to the main looper, so the stop timer and the recorder teardown run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Context context;

    CameraOutput() {
    }

    public void setHandler(ICameraHandler cameraHandler) {
        this.cameraHandler = cameraHandler;
    }

    public ICameraHandler getCameraHandler() {
        return this.cameraHandler;
    }

    public void resume() {
        // Clearing the halt flag and freeing the send queue together lets the next preview frame
        // through.
        haltCameraListener = false;
        SendFrameQueue.getInstance().freeQueue();
    }

    public void halt() {
        haltCameraListener = true;
    }


    public void startListener(final Camera mCamera, final CameraParameters cameraParameters) {
        this.mCamera = mCamera;
        this.cameraParameters = cameraParameters;
        if (cameraHandler instanceof ICameraVideoHandler) {
            // Picture size is set to the largest video size so downstream code sees the recorded
            // dimensions. The rotation of 0 set below is what setOrientationHint later reads.
            cameraParameters.setPicturewWidth(cameraParameters.getMaxVideoSize().width);
            cameraParameters.setPictureHeight(cameraParameters.getMaxVideoSize().height);
            cameraParameters.setRotation(0);

            startRecordVideo();
        } else {
            Logger.d(TAG, "startListener resume");
            resume();
            // The worker thread only installs the callback; the frames themselves arrive through
            // the camera's preview callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mCamera != null) {
                        if (cameraHandler != null) {
                            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                                public void onPreviewFrame(byte[] yuvFrame, Camera mCamera) {

                                    // The check outside the lock skips locking while halted. The
                                    // recheck inside it ensures that, of two frames racing in,
                                    // only the first to take the lock is delivered. It halts
                                    // delivery before calling the listener, so each delivered
                                    // frame needs a new resume call before the next one.
                                    if (!haltCameraListener) {
                                        synchronized (frameLock) {
                                            if (!haltCameraListener) {
                                                CameraOutput.this.halt();
                                                if (cameraHandler != null) {
                                                    cameraHandler.getFrameListener().onCameraDataRead(yuvFrame, mCamera, cameraParameters);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                }
            }).start();
        }

    }

    /**
     * Clears the camera's preview callback; a null camera is a no-op.
     */
    public void removeOlderListener(Camera mCamera) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
    }

    /**
     * Relies on the camera and parameters stored by startListener, and on the context, for the
     * cache directory.
     */
    public void startRecordVideo() {
        videoHandler = (ICameraVideoHandler) cameraHandler;

        mVideoFile = new File(context.getCacheDir(), "tiltHigh.mp4");
        CamcorderProfile profile = CamcorderProfile.get(cameraParameters.getCameraId(), CamcorderProfile.QUALITY_HIGH);

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder can only take the camera after the app releases its lock on it.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(profile.fileFormat);
        mMediaRecorder.setVideoEncoder(profile.videoCodec);
        mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
        mMediaRecorder.setOrientationHint(cameraParameters.getRotation());
        // Reaching the recorder's size limit hands the file to the video handler.
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                switch (what) {
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                        videoHandler.startRunnableAfterVideoCreated(mVideoFile, cameraParameters);
                        break;
                }
            }
        });
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the camera is locked again so the app can keep using it, and the recorder
            // is cleared.
            mCamera.lock();
            // Nothing was recorded, so the recorder is released without handing a video over.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        // Stop the recording after a fixed duration
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopCaptureVideo();
            }
        }, 9000);
    }

    private void stopCaptureVideo() {
        endVideoImmediately();
    }

    private void endVideoImmediately() {
        // Posted to the main looper so the teardown runs on the same thread as the timer.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaRecorder != null) {
                    try {
                        // stop can throw, for example when nothing was recorded. Swallowing it
                        // lets release and the hand-off still run.
                        mMediaRecorder.stop();
                    } catch (Exception e) {}
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    videoHandler.startRunnableAfterVideoCreated(mVideoFile, cameraParameters);
                }
            }
        });

    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Unlike preview frames, still pictures are forwarded regardless of the halt flag.
     */
    public void onPictureTaken(byte[] data, Camera cam, CameraParameters cameraParameters) {
        if (cameraHandler != null && cameraHandler.getFrameListener() != null) {
            cameraHandler.getFrameListener().onCameraDataRead(data, cam, cameraParameters);
        }
    }
}

/*
 * Runs FFmpeg commands in the app cache directory to crop a source video, split it into numbered
 * JPEG frames, and turn runs of those frames back into short MP4 clips. The constructor loads the
 * FFmpeg binary and tells the caller's listener only when loading succeeds. Each public operation
 * builds an argument array and hands it to execFFmpegBinary, which runs it asynchronously and
 * passes a destination file to the caller's listener. The steps chain by fixed file names:
 * cropVideoByRect reads tiltHigh.mp4 and writes videocrop.mp4, extractImagesFromVideo splits
 * videocrop.mp4 into tilt/tilt-NNN.jpg, and createVideoFromInnerFilesImages encodes those frames
 * into tiltN.mp4.
 */
package com.melriro.core;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;

import java.io.File;

public class FfmpegVideoWrapper implements IVideoService {
    private static final String TAG = "FfmpegVideor";
    private Context context;
    private FFmpeg ffmpeg;
    private File rootDir;

    /**
     * ffmpeg is only assigned inside loadFFMpegBinary, so the instance must be built through this
     * constructor before any command runs.
     */
    FfmpegVideoWrapper(Context context, final ListenerToLoadingFFMpeg listenerToLoadingFFMpeg) {
        this.context = context;
        this.rootDir = context.getCacheDir();
        loadFFMpegBinary(listenerToLoadingFFMpeg);
    }

    /**
     * A load failure is only logged and an unsupported device is ignored, so in both cases the
     * listener is never called.
     */
    private void loadFFMpegBinary(final ListenerToLoadingFFMpeg listenerToLoadingFFMpeg) {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(context);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Logger.d("VideoService", "VideoService failed load ffmpeg binary", new LogglyException("VideoService failed load ffmpeg binary"));
                }

                @Override
                public void onSuccess() {
                    Log.d("FfmpegVideor", "Load FFMPEG onSuccess : ");
                    listenerToLoadingFFMpeg.onSuccessLoadingFFMpeg();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }
    /**
     * dest is passed through unchanged to the listener from onFinish rather than onSuccess, so
     * getting the callback does not by itself mean the output was written.
     */
    private void execFFmpegBinary(final String[] command,final ListenToFinishCreatVideo listenToFinishCreatVideo,final File dest) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    Logger.d("VideoService", "VideoService failed execute ffmpeg command and create video", new LogglyException("VideoService failed execute ffmpeg command and create video"));
                    Log.d(TAG, "FAILED with output : " + message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.d(TAG, "SUCCESS with output : " + message);
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg ");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    listenToFinishCreatVideo.onFinishExecute(dest);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If a command is already running, the new one is dropped after logging and its
            // listener is never called.
            Logger.d("VideoService", "VideoService failed execute ffmpeg command", new LogglyException("VideoService failed execute ffmpeg command"));
        }
    }

    //VideoService
    @Override
    public void createVideoFromInnerFilesImages(int tiltCurrentIndex, int tilt_num_times, ListenToFinishCreatVideo listenToFinishCreatVideo) {
        File picDir = context.getCacheDir();
        File srcFolder = new File(picDir.getPath() + "/tilt");
        File srcImagePattern = new File(srcFolder, "tilt-%03d.jpg");
        File dest;
        dest = new File(picDir.getPath(), "tilt" + tiltCurrentIndex + ".mp4");
        // Selects which frames feed this clip, e.g. tiltCurrentIndex 2 with tilt_num_times 39
        // starts at tilt-078.jpg and writes tilt2.mp4.
        int start_index = tilt_num_times * tiltCurrentIndex;
        // -y overwrites an existing clip, -r 25 reads the frames as 25 fps input, and -vframes 39
        // caps the output at 39 frames.
        String[] command = {"-y", "-r", "25", "-start_number", String.valueOf(start_index), "-i", srcImagePattern.getAbsolutePath(), "-preset", "ultrafast", "-vframes", "39", "-c:v", "libx264", "-vf", "fps=25", "-pix_fmt", "yuv420p", dest.getAbsolutePath()};
        execFFmpegBinary(command, listenToFinishCreatVideo, dest);
    }

    //VideoService
    @Override
    public void extractImagesFromVideo(File outputVideo, ListenToFinishCreatVideo listenToFinishExecute) {
        File srcVideo = new File(rootDir, "videocrop.mp4");
        File dest = new File(rootDir.getPath() + "/tilt");
        // The tilt folder must exist before FFmpeg writes frames into it.
        if (!dest.exists()) dest.mkdirs();
        // The %03d pattern makes FFmpeg number frames with three zero-padded digits, matching the
        // names createVideoFromInnerFilesImages reads.
        File image_dest = new File(dest.getPath(), "tilt-%03d.jpg");
        // ffmpeg -i videocrop.mp4 tilt-%03d.jpg
        String[] cmd = {"-y", "-i", srcVideo.getAbsolutePath(), image_dest.getAbsolutePath()};
        // The listener receives the frame folder, not a single file.
        execFFmpegBinary(cmd, listenToFinishExecute, dest);
    }

    public void cropVideoByRect(File outputVideo, CropArea cropArea, ListenToFinishCreatVideo listenToFinishExecute) {
        File srcVideo = new File(rootDir, "tiltHigh.mp4");
        File dest = new File(rootDir.getPath());
        File videoOutDest = new File(dest.getPath(), "videocrop.mp4");

        Log.d("FFMPEG", "video crop: " + cropArea.width + ":" + cropArea.height + ":" + cropArea.origin_X + ":" + cropArea.origin_Y);

        // setpts=10/30*PTS scales timestamps to a third, so the clip plays three times faster;
        // crop=w:h:x:y then keeps e.g. a 300x200 region whose top-left corner is at (10,20).
        String[] cmd = {"-y", "-i", srcVideo.getAbsolutePath(), "-preset", "ultrafast", "-filter:v", "setpts=10/30*PTS,crop=" + cropArea.width + ":" + cropArea.height + ":" + cropArea.origin_X + ":" + cropArea.origin_Y, videoOutDest.getAbsolutePath()};
        // The listener receives the cache directory, not videocrop.mp4 itself.
        execFFmpegBinary(cmd, listenToFinishExecute, dest);
    }
}

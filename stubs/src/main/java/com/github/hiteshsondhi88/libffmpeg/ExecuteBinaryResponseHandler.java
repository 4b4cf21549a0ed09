// Replacement for ExecuteBinaryResponseHandler of FFmpeg Android Java (libffmpeg, not served by any
// registry): callbacks of FFmpeg.execute, run on the main thread; override what is needed.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** The whole output, after ffmpeg exited with 0. */
    public void onSuccess(String message) {
    }

    /** The whole output, after ffmpeg failed or could not be started. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}

// Replacement for LoadBinaryResponseHandler of FFmpeg Android Java (libffmpeg, not served by any
// registry): callbacks of FFmpeg.loadBinary, run on the main thread; override what is needed.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}

// Replacement for FFmpegCommandAlreadyRunningException of FFmpeg Android Java (libffmpeg, not served by
// any registry): thrown by FFmpeg.execute while an earlier command still runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}

// Replacement for FFmpegNotSupportedException of FFmpeg Android Java (libffmpeg, not served by any
// registry): declared by FFmpeg.loadBinary, as the callers expect.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}

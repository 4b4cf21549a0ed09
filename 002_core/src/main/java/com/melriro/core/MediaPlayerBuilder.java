/*
 * Wraps one MediaPlayer behind chained setup calls followed by playback control. init must run
 * first, since every setter dereferences the player it creates; a usual chain is init, setSurface,
 * setVideo, setCompletionlistener, prepare, then start. The resume helpers seek before starting.
 * releaseMediaPlayer frees the player and nulls it, so the null-guarded methods do nothing until
 * init runs again.
 */
package com.melriro.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayerBuilder {
    private MediaPlayer mediaPlayer;
    private int lastPosition;

    public MediaPlayerBuilder() {

    }

    /**
     * Replaces the held player with a fresh idle one; call it again after releaseMediaPlayer
     * before using any setter.
     */
    public MediaPlayerBuilder init() {
        mediaPlayer = new MediaPlayer();
        return this;

    }

    public MediaPlayerBuilder setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
        return this;
    }

    /**
     * videoRes is parsed as a URI string; a failed setDataSource is only printed, and the builder
     * is still returned so the chain goes on.
     */
    public MediaPlayerBuilder setVideo(String videoRes, Context context) {
        Uri uri = Uri.parse(videoRes);
        try {
            mediaPlayer.setDataSource(context, uri);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;

    }

    public MediaPlayerBuilder prepare(final MediaPlayer.OnPreparedListener onPreparedListener) {
        try {
            // prepare() is synchronous, but its prepared event is delivered later through the
            // player's looper, so the listener attached after it still fires.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(onPreparedListener);
        } catch (IOException e) {
            e.printStackTrace();

        }
        return this;
    }

    public MediaPlayerBuilder setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
        return this;
    }

    public void start() {
        mediaPlayer.start();
    }

    /**
     * Records the current position only when it is above zero, so a player stopped at the very
     * start keeps the earlier saved value.
     */
    public void onPauseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.getCurrentPosition() > 0) {
                lastPosition = mediaPlayer.getCurrentPosition();
            }
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Seeks to the given millisecond offset, then starts; after release nothing happens.
     */
    public void playVideoFromPoint(int lastPosition) {

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(lastPosition);
            mediaPlayer.start();
        }
    }

    public void rePlayOnResume() {
        playVideoFromPoint(0);
    }

    public MediaPlayerBuilder setCompletionlistener(final Runnable onCompletion) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onCompletion.run();
            }
        });
        return this;
    }



}

/*
 * Plays sounds from the app's raw resources through one MediaPlayer, and offers a shared instance
 * through get(). start builds the player on a background thread, sets the listeners and prepares
 * it asynchronously. Playback begins in the prepared callback. On completion the player is
 * released, the caller's callback runs, and Observable observers are notified. pause and release
 * tear the player down, and mIsReleased keeps later calls away from a released player.
 */
package com.melriro.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;

import java.io.IOException;
import java.util.Observable;

public class SoundManager extends Observable {

    private static final String TAG = "SoundManager";
    private MediaPlayer mMediaPlayer;
    /**
     * True once the current player is released; isPlaying, release and getTimeLeftToSound check it
     * before touching the player.
     */
    private boolean mIsReleased;
    /**
     * currentSound and context are set by each start call and read only by printCurrentMusic.
     */
    private ISoundType currentSound;
    private Context context;
    /**
     * Duration in milliseconds, taken when playback starts; 0 until the first sound is prepared.
     */
    private int currentSongLength;
    public interface SoundManagerOnComplete {
        void onCompleteSound();
    }

    private SoundManagerOnComplete mListener;
    private AudioManager audioManager;
    private static SoundManager instance;

    /**
     * Creates the shared instance lazily with the default listener, which releases the player
     * after each sound.
     */
    public static SoundManager get() {
        if(instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }


    /**
     * The listener given here is the one used by start(Context, ISoundType).
     */
    public SoundManager(SoundManagerOnComplete listener) {
        mListener = listener;
    }

    public SoundManager() {
        mListener = new SoundManagerOnComplete() {
            @Override
            public void onCompleteSound() {
                SoundManager.this.release();
            }
        };
    }


    public SoundTask createSoundTask(ISoundType sound, Context context, SoundManagerOnComplete onComplete, Runnable onSoundCancel) {
        return new SoundTask(this, sound, context, onComplete, onSoundCancel);
    }


    /**
     * Returns at once; the player is built and started on a new thread. onComplete is called on
     * completion or error.
     */
    public void start(final ISoundType sound, final SoundManagerOnComplete onComplete, final Context context) {

        this.context = context;
        this.currentSound = sound;


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Cleared before the new player exists, so the guards treat the new player as
                    // live.
                    mIsReleased = false;

                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // With no sound or context, the thread returns before any listener is set, so
                    // onComplete never runs.
                    if ((sound == null) || (context == null)) {
                        return;
                    }

                    String soundPath = getSoundPath(context, sound);
                    Uri mp3 = Uri.parse(soundPath);
                    // Order on completion: release the player, then run the caller's callback,
                    // then notify observers.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            release();
                            onComplete.onCompleteSound();
                            SoundManager.this.setChanged();
                            SoundManager.this.notifyObservers();

                        }
                    });


                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }

                    // On error the player is released and the callback runs, so a caller waiting
                    // on the sound is not left waiting.
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            release();
                            onComplete.onCompleteSound();
                            return false;
                        }

                    });

                    // Can throw IOException for a missing resource, which the catch below logs; no
                    // callback runs in that case.
                    mMediaPlayer.setDataSource(context, mp3);

                    // The prepared listener is in place before prepareAsync, so a fast preparation
                    // is not missed.
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Here "this" is the listener object, not the SoundManager.
                            synchronized (this) {
                                try {
                                    Logger.d(TAG, "playing sound " + sound.getFilename());
                                    mMediaPlayer.start();
                                    // Recorded so that getSoundLength can report the length of the
                                    // sound just started.
                                    currentSongLength = mMediaPlayer.getDuration();

                                } catch (IllegalStateException ex) {
                                    Logger.e(TAG, "start sound onPrepared IllegalStateException", ex);
                                }
                            }
                        }
                    });
                    // Returns at once; playback begins only in onPrepared.
                    mMediaPlayer.prepareAsync();

                } catch (IllegalArgumentException ex) {
                    Logger.e(TAG, "start sound IllegalArgumentException", ex);
                } catch (SecurityException ex) {
                    Logger.e(TAG, "start sound SecurityException", ex);
                } catch (IllegalStateException ex) {
                    Logger.e(TAG, "start sound IllegalStateException", ex);
                } catch (IOException ex) {
                    Logger.e(TAG, "start sound IOException", ex);
                }
            }
        });

        // A thread that cannot start is only logged; no callback follows.
        try {
            thread.start();
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "start OutOfMemoryError", e);
        }
    }


    /**
     * Sets the music stream to the stored volume percentage of the stream maximum. For example, 50
     * with a maximum of 15 gives round(7.5) = 8.
     */
    public void setVolume(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        float currentVolumeValuePercentage = Preferences.getInstance().getVolumeLevel() / 100.0f;

        int volume = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * currentVolumeValuePercentage);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Uses the listener chosen at construction; for the get() instance, that listener only
     * releases the player.
     */
    public void start(Context context, ISoundType sound) {
        start(sound, mListener, context);
    }

    /**
     * Releases the player only while it is playing. Neither the completion callback nor the
     * observers fire, so a caller waiting on completion must handle cancel on its own.
     */
    public void pause() {
        Logger.i(TAG, "pause");
        if ((mMediaPlayer != null) && isPlaying()) {

            mIsReleased = true;
            mMediaPlayer.release();
            Logger.i(TAG, "Observers " + SoundManager.this.countObservers());

        }
    }

    /**
     * False when there is no player, the player is released, or the player reports an illegal
     * state.
     */
    public boolean isPlaying() {

        boolean isPlaying = false;
        if (mMediaPlayer != null && !mIsReleased) {
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException ex) {
                Logger.d(TAG, "media player not initialized", new LogglyException(ex.getMessage()));
            }
        }

        return isPlaying;
    }

    /**
     * Repeat calls do nothing, because mIsReleased is set after the first release; any exception
     * is logged and swallowed.
     */
    public void release() {
        try {
            if (mMediaPlayer != null && !mIsReleased) {

                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }

                mMediaPlayer.release();
                mIsReleased = true;
            }
        }catch (Exception ex) {
            Logger.e(TAG, "release error", ex);
        }
    }

    public boolean isReleased() {
        return mIsReleased;
    }

    /**
     * Empty string until a sound has been started with a non-null context.
     */
    public String printCurrentMusic() {
        if(currentSound != null && context != null ) {
           return  currentSound.getFilename();
        } else return "";


    }



    public void setObserver(ObserverToSound observerToSound) {
        this.addObserver(observerToSound);
    }

    public int getObservers() {
        return this.countObservers();
    }

    public long getSoundLength() {
        return Long.valueOf(currentSongLength);
    }


    /**
     * Remaining playback time in milliseconds, for example 5000 − 3200 = 1800. It is 0 when
     * released, when no player exists, on an illegal state, or when the value would be negative.
     */
    public int getTimeLeftToSound() {
        if(mIsReleased){
            return 0;
        }
        int timeleft = 0;
        if(mMediaPlayer != null){
            try {

                timeleft = mMediaPlayer.getDuration() -  mMediaPlayer.getCurrentPosition();
            } catch ( IllegalStateException ex) {
                Logger.w(TAG, "getTimeLeftToSound mMediaPlayer.getDuration error", ex);

            }

        }

        return timeleft >= 0 ? timeleft : 0;
    }

    private String getSoundPath(Context context, ISoundType sound) {
        return "android.resource://" + context.getPackageName() + "/raw/" + sound.getFilename();
    }
}

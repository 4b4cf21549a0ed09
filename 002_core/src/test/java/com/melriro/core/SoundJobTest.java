/*
 * Drives sound playback through Robolectric's media player shadow. A provider installed before
 * each test records each data source a player is given, by its last path segment, and gives every
 * sound a one-second length. Tests start sounds from server actions, page transitions and host
 * calls. They then advance the main looper's clock and check which sounds started, in what order,
 * and whether playback stopped.
 */
package com.melriro.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundJobTest extends HostHarness {

    /** res/raw sounds given to a MediaPlayer, in order; each plays for one second. */
    private final List<String> started = new CopyOnWriteArrayList<>();

    @Before
    public void feedSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Keeps only what follows the last slash, so a source ending in /out_of_sync is
            // recorded as out_of_sync; the server's file names reach the player with hyphens
            // turned into underscores and no extension.
            started.add(ReflectionHelpers.<String>getField(source, "dataSource").replaceAll(".*/", ""));
            // 1000 ms of media with no preparation delay, so elapse(1100) lets one sound end and
            // the next begin.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private void playsNow(String... sounds) {
        // Waits for exactly as many starts as names and a player that is playing, then requires
        // the exact order; an extra start breaks the count.
        idleUntil("sounds " + asList(sounds), () -> started.size() == sounds.length && SoundManager.get().isPlaying());
        assertEquals(asList(sounds), started);
    }

    private static void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void serverActionsAndPagesPlayAndStopSounds() {
        launchOnFirstPage();
        templateSends("[{'type':'PlaySoundsAction','id':'s1','sounds':[{'value':'oops.mp3'},{'value':'out-of-sync.mp3'},{'value':'image-blurry.ogg'}]}]");
        playsNow("oops");
        // Past the first sound's 1000 ms, so the second has started.
        elapse(1100);
        playsNow("oops", "out_of_sync");
        templateSends("[{'type':'StopSoundAction','id':'s2'}]");
        // Long enough for the rest of the list had it gone on; only two starts show the third
        // never began.
        elapse(3000);
        assertFalse(SoundManager.get().isPlaying());
        assertEquals(2, started.size());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(14, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // An empty sound list plays nothing and the next action still runs, with its page's sound.
        started.clear();
        templateSends("[{'type':'PlaySoundsAction','id':'s3','sounds':[]},"
                + goTo("g1", "fadein", null, "{'value':'visit-glasseson.mp3'}", page("OnboardingPage", "'title':'Hi'")) + "]");
        playsNow("visit_glasseson");
    }

    @Test
    public void hostPlaysSoundsInOrderThenStops() {
        launchOnFirstPage();
        // A one-element array so the completion lambda can set it.
        boolean[] done = {false};
        GlassesonSDK.get().playSound(new ArrayList<>(asList("scan_the_qr_code", "hold_phone_straight")), () -> done[0] = true);
        playsNow("scan_the_qr_code");
        elapse(1100);
        playsNow("scan_the_qr_code", "hold_phone_straight");
        // 1100 ms in, only the first of two one-second sounds has ended, so completion has not
        // fired.
        assertFalse(done[0]);
        elapse(1100);
        // After 2200 ms both sounds have ended and completion runs.
        idleUntil("completion", () -> done[0]);

        started.clear();
        done[0] = false;
        GlassesonSDK.get().playSound(new ArrayList<>(asList("oops", "visit_clearly")), () -> done[0] = true);
        playsNow("oops");
        GlassesonSDK.get().stopSounds();
        // stopSounds ends the list after its first sound, and the completion callback is not
        // called.
        elapse(3000);
        assertEquals(asList("oops"), started);
        assertFalse(done[0] || SoundManager.get().isPlaying());
    }

    @Test
    public void aSoundAskedForInTheBackgroundIsDroppedAndLaterSoundsStillPlay() {
        launchOnFirstPage();
        controller.pause().stop();
        GlassesonSDK.get().playSound(new ArrayList<>(asList("oops")), null);
        // Waits until the orchestrator holds no current high task, which shows the dropped request
        // has finished rather than waiting for the activity to come back.
        idleUntil("the dropped sound", () -> ReflectionHelpers.getField(Orchestrator2.getInstance(), "currentHighTask") == null);
        controller.start().resume();
        GlassesonSDK.get().playSound(new ArrayList<>(asList("visit_clearly")), null);
        playsNow("visit_clearly");
    }
}

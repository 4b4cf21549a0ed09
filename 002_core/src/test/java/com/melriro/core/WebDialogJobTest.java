/*
 * Tests that OpenWebviewAction and OpenWebviewWithFullPathAction put a web dialog in
 * tutorial_frame, and that TutorialIsDoneAction reports each finished tutorial. Each test launches
 * the example host on its first page and sends template actions. The dialog is checked through its
 * loaded URL and title and its back button, and reports are found in the backend's request log.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.melriro.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 13 and 41: web pages in a dialog, and the finished-tutorial report. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogJobTest extends HostHarness {

    @Test
    public void webPagesOpenInADialogThatTheCloseButtonRemoves() {
        ExampleHostActivity host = launchOnFirstPage();
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        templateSends("[{'type':'OpenWebviewAction','id':'o1','link':'faq','title':'FAQ'}]");
        Fragment dialog = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        assertNotSame(page, dialog);
        // A relative link is resolved against the backend's base URL, while the full-path action
        // below loads its link unchanged.
        assertEquals(backend.baseUrl() + "faq", shadowOf(webViewOf(dialog)).getLastLoadedUrl());
        assertEquals("FAQ", ((TextView) dialog.getView().findViewById(R.id.menu_title)).getText().toString());
        // The back button removes the dialog after the looper idles, which brings the earlier page
        // fragment back into the frame.
        dialog.getView().findViewById(R.id.menu_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertSame(page, host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame));

        String terms = backend.baseUrl() + "terms?lang=en";
        templateSends("[{'type':'OpenWebviewWithFullPathAction','id':'o2','link':'" + terms + "','title':'Terms'}]");
        dialog = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        assertEquals(terms, shadowOf(webViewOf(dialog)).getLastLoadedUrl());
        assertEquals("Terms", ((TextView) dialog.getView().findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void finishedTutorialsAreReportedWhateverTheAnswer() {
        launchOnFirstPage();
        // The backend answers with invalid JSON, yet both reports are still expected to be sent.
        backend.answer("copy-glass/tutorial-is-done", "not json");
        templateSends("[{'type':'TutorialIsDoneAction','id':'d1','tutorialId':'t1'},{'type':'TutorialIsDoneAction','id':'d2','tutorialId':'t2'}]");
        idleUntilAnswered("copy-glass/tutorial-is-done");
        idleUntil("both reports", () -> reported("t1") && reported("t2"));
    }

    private boolean reported(String tutorial) {
        for (String line : backend.requests()) {
            // A line counts as a report only if it is a POST to tutorial-is-done, carries a user
            // id header, and ends with exactly this tutorial's parts.
            if (line.startsWith("POST /copy-glass/tutorial-is-done | ") && line.contains("GlassesOn-User-Id: ")
                    && line.endsWith("parts: version=3.0.915, phone_model=robolectric, tutorial=" + tutorial)) {
                return true;
            }
        }
        return false;
    }
}

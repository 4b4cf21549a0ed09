package com.melriro.core;

import android.app.Activity;
import android.util.Base64;

import com.melriro.core.actions.IGoToNextAction;
import com.melriro.core.actions.IGoToNextActionResponse;

import java.nio.charset.StandardCharsets;

public class TutorialWithVideoPageHandler implements IPageHandler<TutorialWithVideoPage> {
    @Override
    public void handle(Activity activity, TutorialWithVideoPage tutorialWithVideoFlowPage) {
        WebViewPage webViewPage = new WebViewPage();
        // The whole page JSON is passed to the web view as it stands.
        webViewPage.jsonToInject = tutorialWithVideoFlowPage.jsonObject.toString();
        if (tutorialWithVideoFlowPage.videoPage.videoResource != null && tutorialWithVideoFlowPage.videoPage.videoResource.isExist()) {
            // Only the resource path is Base64-encoded, not the video bytes. A video is loaded
            // only when its resource exists.
            GlassesonSdkWebViewLoaderService.getInstance().loadVideo(encodeVideoToBase64(tutorialWithVideoFlowPage.videoPage.videoResource));
        }
        // The activity must implement WebViewLoaderServiceListener, or this cast throws.
        GlassesonSdkWebViewLoaderService.getInstance().load(webViewPage, activity).setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener) activity);
        // When the video page has no button, or its button no actions of its own, the next actions
        // are fetched and stored as tutorial actions. The activity must implement IGoToNextAction.
        if (tutorialWithVideoFlowPage.videoPage.button == null || tutorialWithVideoFlowPage.videoPage.button.actions == null) {
            ((IGoToNextAction) activity).goToNextAction(new IGoToNextActionResponse() {
                @Override
                public void onResponse(BaseAction[] actions) {
                    NextActionService.getInstance().setTutorialActions(actions);
                }
            });
        }
    }

    private String encodeVideoToBase64(GlassesonResource videoResource) {
        byte[] data = videoResource.getPath().getBytes(StandardCharsets.UTF_8);
        // NO_WRAP: a line break would end the JavaScript string literal the name is put in.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

/*
 * Shows a VideoPage in the SDK web view by injecting the page's raw JSON. If the video resource
 * exists, its path is first passed to the loader as Base64. The activity must implement
 * WebViewLoaderServiceListener, and IGoToNextAction when the page's button has no actions, or the
 * casts throw.
 */
package com.melriro.core;

import android.app.Activity;
import android.util.Base64;

import com.melriro.core.actions.IGoToNextAction;
import com.melriro.core.actions.IGoToNextActionResponse;

import java.nio.charset.StandardCharsets;

public class VideoPageHandler implements IPageHandler<VideoPage> {

    @Override
    public void handle(Activity activity, VideoPage page) {

        WebViewPage webViewPage = new WebViewPage();
        // The page's original JSON is injected as is, so fields the parser ignores still reach the
        // web content.
        webViewPage.jsonToInject= (page).jsonObject.toString();
        if (page.videoResource != null && page.videoResource.isExist()){
            GlassesonSdkWebViewLoaderService.getInstance().loadVideo(encodeVideoToBase64(page.videoResource));
        }
        GlassesonSdkWebViewLoaderService.getInstance().load(webViewPage,activity).setListener((GlassesonSdkWebViewLoaderService.WebViewLoaderServiceListener)activity);
        // When the page has no button, or its button no actions, the next actions are fetched and
        // stored as tutorial actions.
        if (page.button == null || page.button.actions==null)
            ((IGoToNextAction) activity).goToNextAction(new IGoToNextActionResponse() {
                @Override
                public void onResponse(BaseAction[] actions) {
                    NextActionService.getInstance().setTutorialActions(actions);
                }
            });
    }


    /**
     * Encodes the resource path string, not the file contents, as UTF-8 Base64 without line
     * breaks; the path "a" becomes "YQ==".
     */
    private String encodeVideoToBase64(GlassesonResource videoResource )  {


        byte[] data = videoResource.getPath().getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

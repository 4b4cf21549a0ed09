/*
 * Parses a page that holds both a tutorial_page object and a video_page object, each into its own
 * page object. isWebPage returning true marks the combined page as one that is shown in a web
 * view.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class TutorialWithVideoPage extends GlassesonPage implements IGlassesonPage {
    public VideoPage videoPage;
    public TutorialPage tutorialPage;
    public String id;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);

        setId(jsonObject.get("id"));

        JsonObject tutorialPageObject = (JsonObject) jsonObject.get("tutorial_page");

        tutorialPage = new TutorialPage();
        tutorialPage.parseJson(tutorialPageObject);

        JsonObject videoPageObject = (JsonObject) jsonObject.get("video_page");

        videoPage = new VideoPage();
        videoPage.parseJson(videoPageObject);
    }

    @Override
    public boolean isWebPage() {
        return true;
    }
}

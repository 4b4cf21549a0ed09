/*
 * Page model filled from server JSON for a video screen: title, delay before the button shows,
 * replay start point, video and background resources, an optional button, sound resources and an
 * analytics event. The isJsonNull guards only cover keys that are present with a JSON null value.
 * A missing key makes data.get return null, so the call that follows throws.
 */
package com.melriro.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class VideoPage extends GlassesonPage {
    public String  buttonTitle;
    public GlassesonResource bg_image;
    public int presentButtonDelayinSeconds;
    public int replayVideoStartPointInSeconds;
    public GlassesonResource videoResource;
    public String tutorialId;
    public ArrayList<GlassesonResourceSound> sound_resources = new ArrayList<>();
    public int id;
    public ButtonModel button;


    public MixpanelEventNew mixpanelEvent;

    @Override
    public void parseJson(JsonObject data) {
        super.parseJson(data);
        // buttonTitle and presentButtonDelayinSeconds have no null guard, so a JSON null for
        // either makes the getter throw.
        buttonTitle = data.get("buttonTitle").getAsString();
        if (!data.get("tutorialId").isJsonNull()){
            tutorialId = data.get("tutorialId").getAsString();
        }
        if (!data.get("bg_image").isJsonNull()) {
            bg_image = new GlassesonResource(data.get("bg_image").getAsJsonObject().get("value").getAsString());
        }
        presentButtonDelayinSeconds = data.get("presentButtonDelayinSeconds").getAsInt();
        try {
            // A JSON null here throws UnsupportedOperationException, which is caught so the replay
            // start stays 0.
            replayVideoStartPointInSeconds = data.get("replayVideoStartPointInSeconds").getAsInt();
        }catch (UnsupportedOperationException e){e.printStackTrace();}
        // Both the videoResource object and its value must be non-null; otherwise videoResource
        // stays null, and VideoPageHandler skips the video.
        if (!data.get("videoResource").isJsonNull() && !data.get("videoResource").getAsJsonObject().get("value").isJsonNull()) {
            videoResource = new GlassesonResource(data.get("videoResource").getAsJsonObject().get("value").getAsString());
        }

        if (!data.get("buttonModel").isJsonNull()) {button = new ButtonModel(data.get("buttonModel").getAsJsonObject()); }

        // soundResources must be an array of objects that each have a string value; an empty array
        // leaves sound_resources empty.
        JsonArray soundJsonArray = data.getAsJsonArray("soundResources");
        for (int i = 0; i < soundJsonArray.size() ; i++) {
            JsonObject soundobject = soundJsonArray.get(i).getAsJsonObject();
            sound_resources.add(new GlassesonResourceSound(soundobject.get("value").getAsString()));
        }

        if (!data.get("mixpanelEvent").isJsonNull()) {
            mixpanelEvent = new MixpanelEventNew(data.get("mixpanelEvent").getAsJsonObject());
        }

    }

    @Override
    public boolean isWebPage() { return true; }
}

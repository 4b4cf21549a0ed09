/*
 * Parses a tutorial page's JSON into public fields that other code reads: title, content,
 * background image, optional centered image, the sound list, the button and an optional analytics
 * event. The base class parses first, then the id is set from the same object. Title, content,
 * bgImage, soundResources and button are read without null checks, so the JSON is expected to
 * contain them.
 */
package com.melriro.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class TutorialPage extends GlassesonPage {
    public ArrayList<GlassesonResourceSound> sound_resources = new ArrayList<>();
    public ButtonModel button;
    public MixpanelEventNew mixpanelEvent;
    public String title;
    public String content;
    public GlassesonResource image_in_center;
    public GlassesonResource bgImage;
    public String id;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);

        setId(jsonObject.get("id"));

        title = jsonObject.get("title").getAsString();
        content = jsonObject.get("content").getAsString();
        bgImage = new GlassesonResource(jsonObject.get("bgImage").getAsJsonObject().get("value").getAsString());

        try {
            // image_in_center may be JSON null, which leaves the field null; a JsonSyntaxException
            // while reading it is printed and the parse continues.
            if (!jsonObject.get("image_in_center").isJsonNull()) {
                image_in_center = new GlassesonResource(jsonObject.get("image_in_center").getAsJsonObject().get("value").getAsString());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        JsonArray soundJsonArray = jsonObject.getAsJsonArray("soundResources");
        for (int i = 0; i < soundJsonArray.size(); i++) {
            JsonObject soundobject = soundJsonArray.get(i).getAsJsonObject();
            // Each entry's "value" string becomes one sound in array order; the list is appended
            // to, so parsing the same object twice would duplicate the sounds.
            sound_resources.add(new GlassesonResourceSound(soundobject.get("value").getAsString()));
        }

        button = new ButtonModel(jsonObject.get("button").getAsJsonObject());

        // A JSON null mixpanelEvent leaves the field null.
        if (!jsonObject.get("mixpanelEvent").isJsonNull()) {
            mixpanelEvent = new MixpanelEventNew(jsonObject.get("mixpanelEvent").getAsJsonObject());
        }
    }
}

package com.melriro.core;

import java.util.HashMap;

/**
 * Reply to the first ("persist input") upload; its id is sent in the second request.
 */
public class GlassesonPersisteInputResponse extends GlassesonBaseResponse {

    private String id;

    public String getId() {
        return id;
    }

    @Override
    public HashMap<String, Object> getResults() {
        return null;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }
}

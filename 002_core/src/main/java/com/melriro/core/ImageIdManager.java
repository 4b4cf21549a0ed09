package com.melriro.core;

import java.util.UUID;

/**
 * A class the helps manage the current image id
 */
public class ImageIdManager {


    /**
     * Shared by all callers; null until createCurrentImageID is first called.
     */
    private static UUID imageId = null;

    /**
     * Each call replaces the current id, so earlier ids can no longer be read here.
     */
    public static String createCurrentImageID() {
        imageId = UUID.randomUUID();

        return imageId.toString();
    }

    /**
     * Returns an empty string if no id has been created yet.
     */
    public static String getCurrentImageId() {
        if (imageId != null) {
            return imageId.toString();
        }
        return "";
    }

}

/*
 * Puts the inherited status into the inherited result map under the "status" key and returns that
 * same map.
 */
package com.melriro.core;

import java.util.HashMap;

public class AccuracyResponse extends BaseResponse {
    @Override
    public HashMap<String, Object> getResults() {
        result.put("status", status);
        return result;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }
}

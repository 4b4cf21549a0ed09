package com.melriro.core;

import java.util.HashMap;

/**
 * Used only as a response type; it carries no results and no error handler.
 */
public class GetStartActionsForFlowResponse extends BaseResponse {

    /**
     * Get result hash map.
     *
     * @return the hash map
     */
    @Override
    public HashMap<String, Object> getResults() {
        return null;
    }

    @Override
    public IGlassesOnErrors getGlassesOnErrorClass() {
        return null;
    }
}

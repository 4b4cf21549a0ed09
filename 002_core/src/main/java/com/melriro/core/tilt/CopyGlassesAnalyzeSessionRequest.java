package com.melriro.core.tilt;

/**
 * POJO class for the request for the copy of the session to copy glasses
 */
public class CopyGlassesAnalyzeSessionRequest {

    /**
     * The only request field; it is set once and has no getter.
     */
    private final String userId;

    public CopyGlassesAnalyzeSessionRequest(String userId) {
        this.userId = userId;
    }


}

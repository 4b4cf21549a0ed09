/*
 * Analytics builder contract; each setter returns MixPanelBuilder, so token, app name, session,
 * user, step and version can be set in one chain.
 */
package com.melriro.core;

public interface IMixPanelBuilder {
    MixPanelBuilder setMixPanelToken(String token);

    MixPanelBuilder setAppName(String appName);

    MixPanelBuilder setSessionId(String sessionId);

    MixPanelBuilder setUserId(String userId);

    MixPanelBuilder setStep(String step);

    MixPanelBuilder setVersionNumber(String versionNumber);

    /**
     * The trackEvent overloads take four strings, two strings with an enum event and category, or
     * one prepared event.
     */
    void trackEvent(String title, String innerTitle, String event, String category);

    void trackEvent(String eventName, String experiment, MixpanelEvent event, MixpanelCategory category);

    void trackEvent(MixpanelEventNew exceptionEvent);
}

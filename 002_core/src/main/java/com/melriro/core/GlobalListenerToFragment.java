/*
 * Callbacks a fragment uses to pass results, error-view binders, pop-up text and service-start
 * requests to its host.
 */
package com.melriro.core;

public interface GlobalListenerToFragment {
    void onResult(Object result);

    void subscribeFragmentListener(IGlobalResult resultListener);

    void onBindErrorView(ITutorialBinder binder);

    void onStartServiceReqeust();

    void clearCashedResults();

    void onPopUpMessage(String text);

}

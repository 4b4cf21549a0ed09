package com.melriro.core;

/**
 * Callbacks from the sdk to the hosting application.
 */
public interface IApplication {

    void onExit();

    int haveNavigationBar();

    /**
     * Called with a formatted phone number to call.
     *
     * @param formatted the formatted phone number
     */
    void callPhoneNumber(final String formatted);

    /**
     * Called in order to restart the sdk.
     */
    void startNewTest();

    void restartWeb();
}

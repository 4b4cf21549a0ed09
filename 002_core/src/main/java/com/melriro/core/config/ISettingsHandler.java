/*
 * Receives settings either as a SettingsResponse object or as a string.
 */
package com.melriro.core.config;

public interface ISettingsHandler {
    void setSettingsObject(SettingsResponse settingsObj);
    void setSettingsJson(String value);
}

/*
 * Handles the "mobile-settings" section by turning its map back into a JSON string and storing it
 * through a new SettingsPrefHandler.
 */
package com.melriro.core;

import com.melriro.core.config.SettingsPrefHandler;

import java.util.Map;

class MobileSettingsHandler implements IMobileInitHandler {
    @Override
    public boolean canHandle(String key) {
        return "mobile-settings".equals(key);
    }

    @Override
    public void handle(Map<String, Object> model) {
        String settingsJsonStr = CommonUtils.convertMapToJson(model);
        SettingsPrefHandler settingsPrefHandler = new SettingsPrefHandler();
        settingsPrefHandler.setSettingsJson(settingsJsonStr);
    }
}

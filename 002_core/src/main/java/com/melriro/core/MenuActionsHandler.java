/*
 * Handles the "menu-actions" section of the mobile init response by storing each entry's action
 * array under its key in the NextActionService singleton; a null section is ignored.
 */
package com.melriro.core;

import java.util.Map;
import java.util.Set;

class MenuActionsHandler implements IMobileInitHandler {
    @Override
    public boolean canHandle(String key) {
        return "menu-actions".equals(key);
    }

    @Override
    public void handle(Map<String, Object> model) {
        if (model != null) {
            Set<String> keys = model.keySet();
            for (String key : keys) {
                // Each value must already be a BaseAction[]; the cast throws for anything else.
                NextActionService.getInstance().setMenuActions(key, (BaseAction[]) model.get(key));
            }
        }
    }
}

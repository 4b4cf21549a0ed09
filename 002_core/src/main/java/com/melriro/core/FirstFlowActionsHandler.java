/*
 * Handles the "first-flow-actions" init entry: stores its actions in NextActionService and runs
 * them at once only when the pending next-page object is a WebViewPage.
 */
package com.melriro.core;

import java.util.Map;

class FirstFlowActionsHandler implements IMobileInitHandler {

    @Override
    public boolean canHandle(String key) {
        return "first-flow-actions".equals(key);
    }

    @Override
    public void handle(Map<String, Object> result) {
        if (result == null)
            return;

        // A missing "actions" key stores null; a value of another type throws ClassCastException.
        BaseAction[] firstFlowActions = (BaseAction[])result.get("actions");
        NextActionService.getInstance().setActions(firstFlowActions);

        if (NextActionService.getInstance().getGoToNextPageObject() != null && NextActionService.getInstance().getGoToNextPageObject() instanceof WebViewPage) {
            NextActionService.getInstance().executeActions();
        }
    }
}

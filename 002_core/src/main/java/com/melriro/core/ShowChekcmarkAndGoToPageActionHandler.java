package com.melriro.core;

import android.app.Activity;

/**
 * Shows the check mark first, then opens the action's page once the check mark's callback runs.
 */
public class ShowChekcmarkAndGoToPageActionHandler implements IActionHandler<ShowChekcmarkAndGoToPageAction> {
    @Override
    public void handle(final Activity listener, final ShowChekcmarkAndGoToPageAction nextAction) {
        // A page whose type named no page class was left null by the parse: the action is skipped,
        // as the engine skips a GoToNextPageAction to such a page.
        if (nextAction.getGlassesonPage() == null) return;
        ((IManipulateView)listener).showCheckMark(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler class is found by appending "Handler" to the page's full class
                    // name, so each page type needs a sibling handler class.
                    Class pageHandlerClass = Class.forName(nextAction.getGlassesonPage().getClass().getName() +"Handler");
                    IPageHandler handler  = (IPageHandler) pageHandlerClass.newInstance();
                    handler.handle(listener, nextAction.getGlassesonPage());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}

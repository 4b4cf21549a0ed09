/*
 * Runs a pop-up action by naming convention. The handler class is the page's class name plus
 * Handler, so com.melriro.core.QRScanPage maps to com.melriro.core.QRScanPageHandler. That handler
 * is created by reflection and run on the page, and only afterwards is the page's hamburger colour
 * pushed to the activity's navigation and menu.
 */
package com.melriro.core;

import android.app.Activity;

public class PresentPopUpActionHandler implements IActionHandler<PresentPopUpAction> {
    private PresentPopUpAction presentPopUpAction;
    @Override
    public void handle(Activity listener, PresentPopUpAction nextAction) {
        handlePage(nextAction, listener);

    }

    /**
     * get the handler class of the page according to the class name and run this handler
     * @param presentPopUpAction
     */
    private void handlePage(PresentPopUpAction presentPopUpAction, Activity listener){
        try {
            String pageName = presentPopUpAction.getGlassesonPage().getClass().getName();

            // getName already gives the fully qualified name, so the package prefix is added only
            // to a name that lacks it.
            if(!pageName.contains("com.melriro.core.")){
                pageName = "com.melriro.core." + pageName;
            }
            Class handleClass = Class.forName(pageName + "Handler");
            IPageHandler iPageHandler = (IPageHandler) handleClass.newInstance();
            iPageHandler.handle(listener, presentPopUpAction.getGlassesonPage());

            /**
             * Set the color of hamburger
             */
            ((INavigationActions) listener).setHamburgerColor(presentPopUpAction.page.hamburgerColor);
            /**
             * Send hamburger color to Menu fragment
             */
            ((IMenuActions)listener).changeMenuColor(presentPopUpAction.page.hamburgerColor);

        } catch (ClassNotFoundException e) {
            // A missing handler class or failed instantiation prints the trace and skips the
            // colour updates.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}

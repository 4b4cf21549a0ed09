/*
 * Menu contract: recolour the menu and handle a back action.
 */
package com.melriro.core;

public interface IMenuActions {

    void changeMenuColor(int color);

    public void onMenuBack();
}

/*
 * Controls a preview button's visibility, label, added button models and click enabling.
 */
package com.melriro.core.camera.ui.presenters;

import com.melriro.core.ButtonModel;

public interface IPreviewButtonPresenter {
    void showButton();

    void hideButton();

    void setText(String text);

    void addButton(ButtonModel button);

    void enableClick();
}

/*
 * Four no-argument callbacks, one for each phone orientation state an implementer reacts to.
 */
package com.melriro.core;

public interface IFragmentVerticalError {
    void phoneIsVertical();
    void phoneIsNotVertical();
    void phoneIsLandscape();
    void phoneIsHorizontal();
}

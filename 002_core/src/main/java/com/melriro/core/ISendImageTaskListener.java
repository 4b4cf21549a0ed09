/*
 * Server callback that also reports a focus rect when markers focus succeeds.
 */
package com.melriro.core;

import android.graphics.Rect;

public interface ISendImageTaskListener<T> extends IServerCallback<T> {
    void onFocusMarkersSuccess(Rect focusArea);
}

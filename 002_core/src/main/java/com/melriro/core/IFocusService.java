/*
 * Focus contract: continuous focus mode, or focus on a rect that reports to a markers listener.
 */
package com.melriro.core;

import android.graphics.Rect;

public interface IFocusService {
    void setContinuesFocus();

    void setFocusOnMarkers(OnMarkersFocusListner listener, Rect rect);
}

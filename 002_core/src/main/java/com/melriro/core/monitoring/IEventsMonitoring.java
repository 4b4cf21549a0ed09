/*
 * Package-private contract for the event recorder: set methods record events, clear methods reset
 * them, and print and managerEmpty report on what was gathered.
 */
package com.melriro.core.monitoring;

import android.graphics.Rect;

import com.melriro.core.MarkersFocusState;

interface IEventsMonitoring {
     void setBackgroundEvent(BackgroundEvent backgroundEvent);
     void setNetworkEvent();
     void setMemoryEvent();
     void setVerticalError(VerticalErrorEvent verticalEvent);
     void clearVertical();
     void clearNetwork();
     void clearCountsOnNewStage();
     String print();
     boolean managerEmpty();
     void setFocusEvent(String focusType, Rect rect);
     void setMarkerEvent(MarkersFocusState markerDetectedState);
}

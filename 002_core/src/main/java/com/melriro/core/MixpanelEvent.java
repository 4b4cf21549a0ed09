package com.melriro.core;

/**
 * List of events that supported by mixpanel
 * */
public enum MixpanelEvent {
    /**This event related to all view screens*/
    pv,
    /**server event used whenever we make a server API call. For example, when we make a call to /metric/upload the event names will be server-metric-upload */
    server,
    /** Events that capture interaction with the app via states (for exampl` play videos, clicks into glasses and more…) */
    act,
    /**This event related to every thing that we need to track like if some activity throw Exception then we can track this element by critical category*/
    system

    }

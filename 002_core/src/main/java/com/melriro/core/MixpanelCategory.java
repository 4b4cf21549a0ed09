package com.melriro.core;

/**
 * Names are sent to Mixpanel as written through name(), so renaming a constant changes the tracked
 * value.
 */
public enum MixpanelCategory {
    /**Serenity Category that create by glassesOn*/
    serenity,
    /**good result on analyze result*/
    good,

    /**This category related to every thing that we need to track like if some activity throw Exception then we can
     * track this element by critical category */
    critical

    }

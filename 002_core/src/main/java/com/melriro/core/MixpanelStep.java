package com.melriro.core;

/**
 * Constants are not read by MixPanelBuilder.setStep(MixpanelStep), which leaves the step
 * unchanged.
 */
public enum MixpanelStep {
    /**when user on steps related to some type of intro*/
    intro,
    /**when user on steps related to sync glasses and application*/
    sync,
    /**when user on steps related to some type of tutorial*/
    tutorial1,
    /**when user on steps related to calibration */
    calibration,
    /**when user on steps related to second type of tutorial*/
    tutorial2,
    /**when user on steps on analyze screen*/
    analyze,
    /**when user on steps related to some type of tutorial*/
    tutorial3,
    /**when user on steps related to Personal details screen*/
    pd,
    /**when user on steps related to feedback */
    feedback,
    /**when user on steps related to final result*/
    results

    }

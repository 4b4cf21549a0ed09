/*
 * Process-wide flag, created on first use by getInstance, that starts as true until a caller sets
 * it.
 */
package com.melriro.core;

public class TargetsValidService {
    private boolean targetsIsValid = true;
    private static TargetsValidService instance;
    public static TargetsValidService getInstance() {
        if (instance == null)
            instance = new TargetsValidService();
        return instance;
    }

    public boolean isTargetsIsValid() {
        return targetsIsValid;
    }

    public void setTargetsIsValid(boolean targetsIsValid) {
        this.targetsIsValid = targetsIsValid;
    }
}

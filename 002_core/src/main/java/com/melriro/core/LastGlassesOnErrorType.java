/*
 * Process-wide singleton tracking the last error, how many times it repeated in a row against a
 * configurable limit, and a first-error flag.
 */
package com.melriro.core;

public class LastGlassesOnErrorType {

    private static LastGlassesOnErrorType instance = null;

    private int count_error = 0;
    private int setting_count_error;
    private IGlassesonErrorType lastError;
    private int general_counter = 0;
    private boolean firstError = true;

    public static LastGlassesOnErrorType getInstance() {
        if (instance == null) {
            instance = new LastGlassesOnErrorType();
        }
        return instance;
    }

    public void setErrorCountLimit(int errorCountLimit){
        setting_count_error = errorCountLimit;
    }

    // Stores the last error; the counter restarts when the error type changes or the limit was reached
    public void setLastError(IGlassesonErrorType lastError) {
        // Errors are compared by reference. Example with limit 3: the same error three times gives
        // counts 1, 2, 3, and errorReachIsCountLimit becomes true. A fourth call resets to 0 and
        // counts 1. Switching error type after count 2 also restarts the count at 1.
        if ((this.lastError != null && this.lastError != lastError) || count_error == setting_count_error)
            count_error = 0;
        this.lastError = lastError;
        count_error++;
    }

    public boolean errorReachIsCountLimit() {
        return count_error == setting_count_error;
    }

    public IGlassesonErrorType getLastError() {
        return lastError;
    }

    public int getCountError() {
        return count_error;
    }

    public boolean firstError() {
        return firstError ;
    }

    public void setFirstError(boolean firstError) {
        this.firstError = firstError;
    }
}

/*
 * Lazily created singleton that reads the user and flow ids from Preferences and holds a test id
 * for the process.
 */
package com.melriro.core;

import com.melriro.core.config.Preferences;

import java.util.UUID;

public class UserIdentificationService {
    private static UserIdentificationService instance;
    private UUID testId;

    public static UserIdentificationService getInstance() {
        if (instance == null) {
            instance = new UserIdentificationService();
        }

        return instance;
    }


    public String getCurrentUserId() {
        // A fresh random UUID is passed as the argument to Preferences.getUserId on every call.
        return Preferences.getInstance().getUserId(UUID.randomUUID().toString());
    }

    public String getFlowId() {
        return Preferences.getInstance().getFlow();
    }

    public String getTestId() {
        // The test id is created on first read and then kept until createNewTestId replaces it.
        if (testId == null) {
            testId = UUID.randomUUID();
        }
        return testId.toString();
    }

    public void createNewTestId() {
        testId = UUID.randomUUID();
    }
}

/*
 * Parses scanned QR text split on ';' into socket id, hostname, environment and paired device id,
 * and reads campaign settings from campaignProperties by JSON key.
 */
package com.melriro.core.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeData {
    private String socketId;
    private String hostname;
    private JSONObject campaignProperties;
    private String scannedValue;
    private String environment;
    private String pairedDeviceId;

    /**
     * Example: "s1;host;env;dev" fills all four fields, and any parts beyond the fourth are
     * ignored. Text without a separating ';' becomes the socket id whole, with hostname left null.
     * Because split drops trailing empty strings, "s1;" also counts as one part, and the socket id
     * keeps the ';'.
     */
    public BarcodeData(String scannedValue) {
        this.scannedValue = scannedValue;
        String [] splittedValues = scannedValue.split(";");
        int itemCount = splittedValues.length;

        if (itemCount > 1) {
            this.socketId = splittedValues[0];
            this.hostname = splittedValues[1];
            if (itemCount > 2) {
                this.environment = splittedValues[2];
            }
            if (itemCount > 3) {
                this.pairedDeviceId = splittedValues[3];
            }

        } else {
            this.socketId = scannedValue;
        }
    }

    public String getSocketId() {
        return this.socketId;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Returns null on a JSONException, whereas the other campaign getters below return the string
     * "false".
     */
    public String getFlow() {
        try {
            return this.campaignProperties.getString("flow");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getEnvironment() {
        return this.environment;
    }

    /**
     * On a missing key this returns the string "false" rather than null, so callers compare
     * strings.
     */
    public String getAccuracy() {
        try {
            return this.campaignProperties.getString("accuracy");
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        }
    }

    public String getFeedback() {
        try {
            return this.campaignProperties.getString("feedback");
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        }
    }



    public String getIsServerDebugMode() {
        try {
            return this.campaignProperties.getString("isServerDebugMode");
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        }
    }

    public String getScannedValue() {
        return scannedValue;
    }

    public String getHelpContact() {
        try {
            return this.campaignProperties.getString("help_contact");
        } catch (JSONException exception) {
            exception.printStackTrace();
            return "false";
        }
    }

    public String getPairedDeviceId() {
        return pairedDeviceId;
    }
}

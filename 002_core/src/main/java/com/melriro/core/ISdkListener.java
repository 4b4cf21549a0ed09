package com.melriro.core;

import com.google.gson.JsonObject;

public interface ISdkListener {
	/**
	 * called after the sdk has closed, passing the prescription
	 * form the exam, if it was completed.  null, if it was exited
	 * before completion.
	 */
	void onPrescription(JsonObject jsonObject);

	/**
	 * when the user did not complete the test, but now needs to
	 * visit an eye doctor
	 */
	void userNeedsSupport();

	/**
	 * called when exiting the sdk due to failure.
	 */
	void onSdkFailure();

	/**
	 * called when the user manually exits the sdk.
	 */
    void onExitSdk();
}

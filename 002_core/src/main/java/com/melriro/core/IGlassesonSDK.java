package com.melriro.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Entry point for hosts that embed the SDK.
 */
public interface IGlassesonSDK {

	/**
	 * Loads the sdk
	 *
	 * @param listenerToSdkInitalize listener to load is done
	 * @param partnerToken the partners access token
	 * */
	void load(Activity activity, ListenerToSdkInitalize listenerToSdkInitalize, String partnerToken, @Nullable String userId);
    /**
     * Same as the four-argument load, without a user id.
     */
    void load(Activity activity, ListenerToSdkInitalize listenerToSdkInitalize, String partnerToken );

	/**
	 * Starts the SDK.
	 *
	 * @param layout a layout to be loaded into the sdk for the write view.
	 */
	void start(@LayoutRes int layout, FragmentActivity activity);

	/**
	 * Start when the SDK is done loading.
	 *
	 * @param layout a layout to be loaded into the sdk
	 */
	void startWhenLoaded(@LayoutRes int layout, FragmentActivity activity, GlassesOnSdkLoadingListener listener);

	/**
	 * Plays the sounds in the given directories; doneLoading runs once loading is done.
	 */
	void playSound(ArrayList<String> soundDirNames, Runnable doneLoading);

    void scanQr();

    void startNewTest();

	/**
	 * Displays an about page with the specified data
	 *
	 * @param buttonText text displayed on the About Button
	 * @param text the text displayed on the about page
	 * @param title the title of the about view
	 * @param hideDefaultSentences if true, do not show default eye doctor sentances regarding consult with doctor
	 */
	void displayAboutView(String buttonText, String text, String title, boolean hideDefaultSentences);

	/**
	 * Same as the four-argument displayAboutView, with default sentences shown.
	 */
	void displayAboutView(String buttonText, String text, String title);

	/**
	 * Same as the four-argument displayAboutView, without a title.
	 */
	void displayAboutView(String buttonText, String text, boolean hideDefaultSentences);

	/**
	 * Closes the write view of the SDK
	 */
	void close();

	/**
	 * Starts a new session for the host and returns its id.
	 */
	String startNewSessionFromHost();

	/**
	 * Returns the user id kept for this context.
	 */
	String getUserId(Context context);

	String getCurrentSessionId();
}

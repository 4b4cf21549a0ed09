/*
 * Shared string constants: campaign, user, session, flow, test and option keys, a key for the
 * debug message dialog, and the file names for the tilt video and its cropped copy.
 */
package com.melriro.core.config;

public class Constants {

	/**
	 * These are compile-time constants, so Java copies their values into the classes that use
	 * them, and those classes must be rebuilt after a change.
	 */
	public static final String GLASSESON_CAMPAIGN_ID = "GlassesOn-Campaign-Id";
	public static final String GLASSESON_USER_ID = "GlassesOn-User-Id";
	public static final String GLASSESON_SESSION_ID = "GlassesOn-Session-Id";
	public static final String TILT_SESSION_ID = "GlassesOn-Tilt-Session-Id";
	public static final String GLASSESON_TIMEOUT = "GlassesOn-Timeout";
	public static final String GLASSESON_TILT_PASS_OOR = "GlassesOn-Tilt-Pass-OOR";
	public static final String GlassesOn_Flow_Id = "GlassesOn-Flow-Id";
	public static final String GlassesOn_TEST_Id = "GlassesOn-Test-Id";
	public static final String GLASSESON_REPEAT_SCAN = "GlassesOn-Repeat-Scan";

	public static final String DIALOG_DEBUG_MESSAGE = "com.melriro.core.debug.html";

	// Tilt video file names
	public static final String TILT_VIDEO_PATH = "tiltHigh.mp4";
	public static final String TILT_CROP_VIDEO_PATH = "videocrop.mp4";
}

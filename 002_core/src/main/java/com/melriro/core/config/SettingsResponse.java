/*
 * Serves as the Gson target for the settings JSON, with most fields bound to explicit JSON names
 * through @SerializedName. getResults turns the fields into a map keyed by those same names, and
 * SettingsPrefHandler.getSetting looks values up in that map. The map scales image_quality by 100
 * and boxes primitive fields into their wrapper types. getGlassesOnErrorClass returns null.
 */
package com.melriro.core.config;

import com.google.gson.annotations.SerializedName;
import com.melriro.core.BaseResponse;
import com.melriro.core.IGlassesOnErrors;

import java.util.HashMap;

public class SettingsResponse extends BaseResponse
{
	@SerializedName("force_android_version")
	public String forceVersionCode;

	@SerializedName("face_too_far_factor")
	public float faceTooFarFactor;

	@SerializedName("face_too_close_factor")
	public float faceTooCloseFactor;

	@SerializedName("copy_glasses_station_a_url")
	public String copyGlassesStationAUrl;

	@SerializedName("copy_glasses_station_b_url")
	public String copyGlassesStationBUrl;

	@SerializedName("upper_bound_preview_width")
	public int upperBoundPreviewWidth;

	@SerializedName("copy_glass_upper_bound_picture_width")
	public int copyGlassUpperBoundPictureWidth;

	@SerializedName("torch_models")
	public String torchModels;

	@SerializedName("bad_rotation_models")
	public String badRotationModels;

	/**
	 * Because false becomes "false" and not "0", getSetting returns Boolean.FALSE here rather than
	 * the default.
	 */
	@SerializedName("skip_face_detection")
	public boolean skipFaceDetection;

	/**
	 * Defaults to 0.5 (50 once scaled in getResults) when the JSON has no image_quality key.
	 */
	public double image_quality = 0.5;

	@SerializedName("tilt_number_of_times")
	public int tilt_number_of_times;

	/**
	 * Stored as long, so it appears in the results map as a Long.
	 */
	@SerializedName("tilt_timeout")
	public long tilt_timeout;

	@SerializedName("error_count_limit")
	public int error_count_limit;

	@SerializedName("phone_distance_threshold")
	public float phone_distance_threshold;

	@SerializedName("mixpanel_id")
	public String mixpanel_id;

	@SerializedName("default_url")
	public String default_url;

	/**
	 * Kept as a String, so getSetting hands it back as text rather than a number.
	 */
	@SerializedName("seconds_until_QR_message")
	public String seconds_until_QR_message;

	@SerializedName("web_view_url")
	public String web_view_url;


	@Override
	public HashMap<String, Object> getResults()
	{
		// Replaces the inherited result map on each call, so maps returned earlier are not updated
		// and edits to a returned map do not change these fields.
		result = new HashMap<String, Object>();
		// The map keys repeat the JSON names, so getSetting callers pass the same strings that
		// appear in the server payload.
		result.put("force_android_version", forceVersionCode);
		result.put("face_too_far_factor", faceTooFarFactor);
		result.put("face_too_close_factor", faceTooCloseFactor);
		result.put("copy_glasses_station_a_url", copyGlassesStationAUrl);
		result.put("copy_glasses_station_b_url", copyGlassesStationBUrl);
		result.put("upper_bound_preview_width", upperBoundPreviewWidth);
		result.put("copy_glass_upper_bound_picture_width", copyGlassUpperBoundPictureWidth);
		result.put("torch_models", torchModels);
		result.put("bad_rotation_models", badRotationModels);
		result.put("skip_face_detection", skipFaceDetection);
		// Reported scaled by 100: the default 0.5 appears as 50.0, and a stored 0.8 appears as
		// 80.0.
		result.put("image_quality", image_quality*100);
		result.put("tilt_number_of_times", tilt_number_of_times);
		result.put("tilt_timeout", tilt_timeout);
		result.put("error_count_limit", error_count_limit);
		result.put("phone_distance_threshold", phone_distance_threshold);
		result.put("mixpanel_id",mixpanel_id);
		result.put("default_url",default_url);
		result.put("seconds_until_QR_message",seconds_until_QR_message);
		result.put("web_view_url",web_view_url);

		return result;
	}

	@Override
	public IGlassesOnErrors getGlassesOnErrorClass()
	{
		// No error class is supplied for settings responses; callers receive null.
		return null;
	}
}

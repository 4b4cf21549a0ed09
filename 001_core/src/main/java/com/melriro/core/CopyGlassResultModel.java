/*
 * Process-wide store for lens and PD results, kept as a string-keyed map. setResult merges only
 * maps that contain l_axis or pd_number, and saveResultsFromTable overwrites the map from seven
 * edit fields. The getters read single keys, havePd and haveCopyGlass call back only when their
 * key is present, and toJson wraps the whole map.
 */
package com.melriro.core;

import com.melriro.core.fonts.RobotoEditText;

import java.util.HashMap;

import org.json.JSONObject;

public class CopyGlassResultModel {

	private HashMap<String, Object> hash = new HashMap<String, Object>();

	private static CopyGlassResultModel instance;

	/**
	 * Created lazily on first call, without locking, and shared by all later calls until the
	 * process ends.
	 */
	public static CopyGlassResultModel getInstance() {

		if (instance == null) {
			instance = new CopyGlassResultModel();
		}
		return instance;
	}

	public void initHash() {
	}

	public void setResult(HashMap<String, Object> result) {
		// A map without l_axis or pd_number is ignored; keys already stored are overwritten by the
		// incoming values.
		if (result != null && (result.containsKey("l_axis") || result.containsKey("pd_number"))) {
			hash.putAll(result);
		}
	}

	public void havePd(OnResult onResult) {
		if (hash.containsKey("pd_number")) {
			onResult.showResult();
		}
	}

	public Boolean containsPdResults() {
		return hash.containsKey("pd_number");
	}

	public JSONObject toJson() {
		return new JSONObject(hash);
	}

	public String getPd() {
		if (hash.get("pd_number") == null) {
			return null;
		}
		// Strips "mm" from the stored value, so "63mm" becomes "63"; returns null when the key is
		// missing or null.
		String pd = String.valueOf(hash.get("pd_number"));
		pd = pd.replace("mm", "");

		return pd;
	}

	public String getLaxis() {
		return resultToString(hash.get("l_axis"));
	}

	public String getRaxis() {
		return resultToString(hash.get("r_axis"));
	}

	public String getLcyl() {
		return resultToString(hash.get("l_cyl"));
	}

	public String getRcyl() {
		return resultToString(hash.get("r_cyl"));
	}

	public String getLsph() {
		return resultToString(hash.get("l_sph"));
	}

	public String getRsph() {
		return resultToString(hash.get("r_sph"));
	}

	public boolean isOutOfRange() {
		if (hash.containsKey("outOfRange")) {
			// The stored value must be a Boolean: a value of any other type throws
			// ClassCastException, and a stored null throws NullPointerException on unboxing.
			return (boolean) hash.get("outOfRange");
		}
		return false;
	}

	public void haveCopyGlass(OnResult onResult) {
		if (hash.containsKey("l_axis")) {
			onResult.showResult();
		}
	}

	public boolean empty() {
		// True only when neither l_axis nor pd_number is present, mirroring the check in
		// setResult.
		return !hash.containsKey("l_axis") && !hash.containsKey("pd_number");
	}

	public interface OnResult {
		public void showResult();
	}

	public String getAccuracyNote() {

		return (String) hash.get("note");
	}

	// a lone "-" in a cyl or sph field is stored as "0"
	public JSONObject saveResultsFromTable(RobotoEditText[] tableEditFields) {

		// Expects at least seven fields in this order: left axis, cyl and sph, right axis, cyl and
		// sph, then PD. A cyl field " - " becomes "0".
		hash.put("l_axis", tableEditFields[0].getText().toString());
		if (tableEditFields[1].getText().toString().replace(" ", "").equals("-")) {
			hash.put("l_cyl", "0");
		} else {
			hash.put("l_cyl", tableEditFields[1].getText().toString());
		}
		if (tableEditFields[2].getText().toString().replace(" ", "").equals("-")) {
			hash.put("l_sph", "0");
		} else {
			hash.put("l_sph", tableEditFields[2].getText().toString());
		}
		hash.put("r_axis", tableEditFields[3].getText().toString());
		if (tableEditFields[4].getText().toString().replace(" ", "").equals("-")) {
			hash.put("r_cyl", "0");
		} else {
			hash.put("r_cyl", tableEditFields[4].getText().toString());
		}
		if (tableEditFields[5].getText().toString().replace(" ", "").equals("-")) {
			hash.put("r_sph", "0");
		} else {
			hash.put("r_sph", tableEditFields[5].getText().toString());
		}
		hash.put("pd_number", tableEditFields[6].getText().toString());
		// pd_number keeps the typed text, while pd drops "mm", so "62mm" is stored as "62mm" and
		// "62".
		hash.put("pd", tableEditFields[6].getText().toString().replace("mm", ""));
		return toJson();
	}

	public void clear() {
		hash.clear();
	}

	private String resultToString(Object value) {
		// String.valueOf turns a missing key into the text "null", unlike getPd, which returns
		// null.
		return String.valueOf(value);
	}

}

/*
 * Process-wide settings store backed by the app's private SharedPreferences file and reached
 * through a lazily created singleton. setContext must run first, because it opens the preferences
 * and sets the static debug flag, and nearly every accessor reads sharedPreferences directly. Most
 * string values go through setPreference, which clears the key and then writes it. The campaign
 * URL, flow ids, style type and repeat scan live only in memory. Tags are loaded once into a
 * cached set, edited in place, and written back as a whole.
 */
package com.melriro.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.melriro.core.R;
import com.melriro.core.styleTypes.AlertPageStyle;
import com.melriro.core.styleTypes.AlertPageStyleTypeFactory;
import com.melriro.core.styleTypes.GlassesOnStyleType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Preferences {

    private static final String KEY_BASE_URL = "key.base.url";
    private static final String KEY_ENVIRONMENT = "key.environment";
    private static final String KEY_COPY_GLASS_UPPER_BOUND_PICTURE_SIZE = "key.copyglass.upper.bound.picture.size";
    private static final String KEY_SETTINGS = "key.settings";
    private static final String KEY_USERID = "key.user-id";
    public static final String KEY_COPYGLASS_SOCKET = "key.copyglass.socket";

    private static final String KEY_FLOW_STATE = "KEY.FLOW";
    private static final String KEY_CAMPAIGN = "KEY.CAMPAIGN";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_VOLUME = "KEY.VOLUME";

    /**
     * Static flags shared by the whole process: setEnvironment rewrites the production flag and
     * setContext rewrites the debug flag, so their values depend on which of those calls ran last.
     */
    public static boolean SERVER_ENVIRONMENT_PRODUCTION = true;
    public static boolean BUILD_LAB = false;
    public static boolean BUILD_DEBUG_FLAVOR = false;

    // Server debug tools
    public static Boolean isServerDebugMode = false;

    /**
     * In-memory base URL override; when it is non-empty it wins over the stored and default URLs.
     */
    private String hostname;
    private String flow;
    private String environment;
    private String campaignUrl;
    private String[] flowIds;
    private String testId;
    private String fontFamily;
    private String styleTypeColor;
    private boolean repeatScan = false;

    private GlassesOnStyleType glassesOnStyleType = GlassesOnStyleType.glasseson;
    private SharedPreferences sharedPreferences;
    private Context context;

    private static Preferences instance;

    /**
     * Creates the single instance on the first call and returns the same one afterwards; it has no
     * context until setContext is called.
     */
    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        // Every read and write below goes through this file, so calling other methods before this
        // one dereferences a null sharedPreferences, except getUserId, which checks for it.
        sharedPreferences = context.getSharedPreferences("glasseson", Context.MODE_PRIVATE);
        initIsDebugBuild(context);
    }

    public Context getContext() {
        return context;
    }

    private void initIsDebugBuild(Context context) {
        // True when the running app was built debuggable, taken from the FLAG_DEBUGGABLE bit of
        // its ApplicationInfo flags.
        BUILD_DEBUG_FLAVOR = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        Log.i("Preferences", "IS_DEBUG_BUILD=" + BUILD_DEBUG_FLAVOR);
    }

    public String getBaseUrl() {
        // Lookup order: the in-memory hostname if it is non-empty, then the stored base URL, then
        // the base_url string resource.
        if (hostname != null && !hostname.equals("")) {
            return hostname;
        }
        return sharedPreferences.getString(KEY_BASE_URL, context.getResources().getString(R.string.base_url));
    }

    public void setBaseUrl(String url) {
        setPreference(KEY_BASE_URL, url);
    }

    public void setSettings(String results) {
        setPreference(KEY_SETTINGS, results);
    }

    public String getSettings() {
        return sharedPreferences.getString(KEY_SETTINGS, null);
    }

    public String getUserId(String newUserId) {
        // Before setContext this just echoes the argument without storing it.
        if (sharedPreferences == null)
            return newUserId;
        // The first caller's id is saved and kept, and later calls return that stored id and
        // ignore their argument; for example getUserId("a") followed by getUserId("b") returns "a"
        // both times.
        if (sharedPreferences.contains(KEY_USERID) == false) {
            setUserId(newUserId);
        }
        return sharedPreferences.getString(KEY_USERID, newUserId);
    }
    
    public void setSocketId(String socket) {
        /// Remove existing preferences
        String key = KEY_COPYGLASS_SOCKET;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();

        editor.putString(key, socket);
        editor.commit();
    }

    public String getSocketId() {
    	return sharedPreferences.getString(KEY_COPYGLASS_SOCKET, null);
    }


    public String getCampaignId() {
        return sharedPreferences.getString(KEY_CAMPAIGN, "default");
    }

    public void setCampaignId(String campaignId) {
        setPreference(KEY_CAMPAIGN, campaignId);
    }

    public String getCampaignUrl() {
        // The URL is held only in memory; until it is set, it comes from the default_url entry of
        // SettingsPrefHandler, which is passed a fallback string.
        if (campaignUrl == null) {
            return new SettingsPrefHandler().getSetting("default_url", "www.vendor.example/qr");
        }
        return campaignUrl;
    }

    public boolean isLab() {
        // Substring checks on the stored campaign id, which defaults to "default"; for example
        // "team-lab-01" counts as lab and "default" does not.
        return (getCampaignId().contains("lab") || getCampaignId().contains("fov") || getCampaignId().contains("calibration") || getCampaignId().contains("camera-calibration"));
    }

    public void setCampaignUrl(String url) {
        campaignUrl = url;
    }

    public void setUserId(String userid) {
        setPreference(KEY_USERID, userid);
    }

    public void setVersion(String version) {
        String key = "version";
        setPreference(key, version);
    }

    public String getVersion() {
        String key = "version";
        return sharedPreferences.getString(key, "");
    }

    public void setHostname(String hostname) {
        // A null hostname is ignored; otherwise it becomes the in-memory override and is also
        // stored as the base URL.
        if (hostname != null) {
            this.hostname = hostname;
            setBaseUrl(hostname);
        }
    }

    /* default server debug mode */
    public static String getServerDebugModeText(Boolean isFirstParameter)
    {
        if (Preferences.isServerDebugMode) {
            // you must add "?" mark if the parameter is first, or else add "&"
            String separator = (isFirstParameter) ? "?" : "&";
            return separator + "XDEBUG_SESSION_START=netbeans-xdebug";
        }
        return "";
    }
    
    /* Socket Id */
    public void setMobileSocketId(String socketId) {
    	setPreference("mobile_socket", socketId);
    }
    
    public String getMobileSocketId()
    {
    	return sharedPreferences.getString("mobile_socket", "");
    }

    public void setFlow(String flow) {
        setPreference(KEY_FLOW_STATE, flow);
    }

    public String getFlow() {
        return sharedPreferences.getString(KEY_FLOW_STATE, null);
    }

    public String getEnvironment() {
        return sharedPreferences.getString(KEY_ENVIRONMENT, "");
    }

    public void setEnvironment(String environment) {
        setPreference(KEY_ENVIRONMENT, environment);

        // Only the exact value "local" turns the production flag off; any other value, including
        // null, turns it on.
        if ("local".equals(environment)) {
            // Local environment
            SERVER_ENVIRONMENT_PRODUCTION = false;
        } else {
            // Production
            SERVER_ENVIRONMENT_PRODUCTION = true;
        }
    }

    public void setCopyGlassResult(String result) {
        String key = "copyglass_result";
        setPreference(key, result);
    }

    public String getCopyGlassResult() {
        String key = "copyglass_result";
        return sharedPreferences.getString(key, null);
    }

    public boolean getAccuracy() {
        String key = "copy_glass_accuracy";
        // Stored as text; Boolean.parseBoolean treats only "true", in any letter case, as true, so
        // a missing key or any other text reads as false.
        return Boolean.parseBoolean(sharedPreferences.getString(key, String.valueOf(false)));
    }

    public void setAccuracy(String accuracy) {
        String key = "copy_glass_accuracy";
        setPreference(key, String.valueOf(accuracy));
    }

    public void setFeedback(String feedback) {
        String key = "copy_glass_feedback";
        setPreference(key, feedback);
    }

    public boolean getFeedback() {
        String key = "copy_glass_feedback";
        return Boolean.parseBoolean(sharedPreferences.getString(key, String.valueOf(false)));
    }

    public void setHelpContact(String helpContact) {
        String key = "help_contact";
        setPreference(key, helpContact);
    }

    public String getHelpContact() {
        String key = "help_contact";
        return sharedPreferences.getString(key, "");
    }

    public void setFlowIds(String[] flowIds) {
        // Kept in memory only, and the array is stored as passed, so later changes the caller
        // makes to it show through here.
        this.flowIds = flowIds;
    }

    public String[] getFlowIds() {
        return flowIds;
    }


    public String getFont() {
        return sharedPreferences.getString("fontFamily", null);
    }

    public void setFont(String fontFamily) {
        setPreference("fontFamily", fontFamily);
    }

    public void setStyleTypeColor(String StyleTypeColor) {
        setPreference("StyleTypeColor", StyleTypeColor);
    }

    public String getStyleTypeColor() {
        return sharedPreferences.getString("StyleTypeColor", null);
    }

    public GlassesOnStyleType getGlassesOnStyleType() {
        return glassesOnStyleType;
    }

    public void setGlassesOnStyleType(GlassesOnStyleType glassesOnStyleType) {
        this.glassesOnStyleType = glassesOnStyleType;
    }

    public void loadOfflineStyle() {
        // Looks up the style for the current style type and persists its colour and font, so
        // getStyleTypeColor and getFont return them afterwards.
        AlertPageStyle style = AlertPageStyleTypeFactory.getAlertPageStyle(this.glassesOnStyleType);
        setStyleTypeColor(style.getStyleTypeColor());
        setFont(style.getFontFamily());
    }

    public void setRepeatScan(boolean repeatScan) {
        this.repeatScan = repeatScan;
    }

    public boolean getRepeatScan() {
        return this.repeatScan;
    }

    private Set<String> mTags = null;

    public Set<String> getTags() {
        // Loaded from preferences on the first call and reused after that; all tag edits change
        // this cached set, and updateTagsPreference writes it back.
        if (mTags == null) {
            mTags = sharedPreferences.getStringSet(KEY_TAGS, new HashSet<String>());
        }
        return mTags;
    }

    /**
     * Add a tag to the list of tags, replacing any tag with the same key.
     *
     * @param tag a tag of the format key or key;value
     */
    public void addTag(String tag) {
        // Removing by key first keeps one tag per key: adding "size;large" when "size;small" is
        // stored leaves only "size;large".
        removeTagWithKey(getTagKey(tag));
        getTags().add(tag);
        updateTagsPreference();
    }

    /**
     * Remove a tag from the list of tags.
     *
     * @param tag the tag or the key of the tag to remove
     */
    public void removeTag(String tag) {
        // Accepts a bare key or a full tag: removeTagWithKey first looks for an exact match, then
        // for a tag whose key equals the argument.
        removeTagWithKey(tag);
        updateTagsPreference();
    }

    public boolean shouldSendQrVerifyImages() {
        // Defaults to true when never set.
        return Boolean.parseBoolean(sharedPreferences.getString("shouldSendQrVerifyImages", "true"));
    }

    public void setShouldSendQrVerifyImages(boolean shouldSendQrVerifyImages) {
        setPreference("shouldSendQrVerifyImages", String.valueOf(shouldSendQrVerifyImages));
    }

    public int getVolumeLevel() {
        // Returns 70 when no volume has been stored.
        return sharedPreferences.getInt(KEY_VOLUME, 70);
    }

    public void setVolumeLevel(int volume) {
        String key = KEY_VOLUME;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();

        editor.putInt(key, volume);
        editor.commit();
    }

    public void setIsServerDebugMode(boolean isServerDebugMode) {
        Preferences.isServerDebugMode = isServerDebugMode;
    }

    private String getTagKey(String tag) {
        // A tag without a semicolon is its own key; otherwise the key is the text before the first
        // semicolon, so "size;large" gives "size".
        if (!tag.contains(";")) {
            return tag;
        }
        String[] separated = tag.split(";");
        return separated[0];
    }

    private void removeTagWithKey(String key) {
        Set<String> tags = getTags();
        // An exact match covers a bare key stored as a tag; otherwise the loop removes the first
        // tag whose key matches, so at most one tag is removed.
        if (tags.contains(key)) {
            tags.remove(key);
            return;
        }
        Iterator<String> iterator = tags.iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            String tagKey = getTagKey(tag);
            if (tagKey.equals(key)) {
                iterator.remove();
                mTags = tags;
                return;
            }
        }
    }

    // Wrappers for sharedPreferences

    private void setPreference(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes the key and commits before putting the new value, then commits again, so each
        // call performs two synchronous writes to disk.
        editor.remove(key);
        editor.commit();

        editor.putString(key, value);
        editor.commit();
    }

    private void updateTagsPreference() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_TAGS);
        editor.commit();

        editor.putStringSet(KEY_TAGS, getTags());
        editor.commit();
    }
}

/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance and offers typed
 * save and read methods keyed by the string constants below. It can also store a map of string to
 * boolean as one JSON string. Each save gets a fresh editor and commits synchronously, so the
 * value is on disk when the call returns. Reads return the caller's default, or 0, false or null,
 * when the key is absent.
 */
package quadavel.quick.dialer.speed.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SharedPref {
    public static final String BLOCK_PREF_ENABLED = "block_pref";
    public static final String IS_TERMS_ACCEPTED = "p_tos_accepted_new";
    public static final String IS_IST_TIME_LAUNCH = "launch_time";
    public static final String SHOW_GROUPS = "show_groups";
    public static final String SHOW_USER_GROUPS = "show_user_groups";
    public static final String SHOW_PINNED = "show_pinned";
    public static final String THEME_SELECTED_PREF = "show_app_intro";
    /**
     * One instance for the whole process, created on the first GetInstance call.
     */
    private static SharedPref mSelf;
    private SharedPreferences mConfigSettings;
    private SharedPreferences.Editor mConfigSettingsEditor;


    /**
     * The first Context passed decides which preferences file is opened; later calls ignore their
     * ctx and return the same object.
     */
    public static SharedPref GetInstance(Context ctx) {
        if (mSelf == null)
            mSelf = new SharedPref(ctx);
        return mSelf;
    }


    private SharedPref(Context ctx) {
        mConfigSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void saveStringPref(String key, String val) {
        // The editor field is overwritten on every save, so no edit state carries over between
        // calls.
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.putString(key, val);
        // commit() writes synchronously, unlike apply(), so a read straight after sees the new
        // value.
        mConfigSettingsEditor.commit();
    }

    public void saveBooleanPref(String key, boolean val) {
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.putBoolean(key, val);
        mConfigSettingsEditor.commit();
    }

    public void saveIntPref(String key, int val) {
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.putInt(key, val);
        mConfigSettingsEditor.commit();
    }

    /**
     * Gives 0 for a missing key, so a stored 0 and an absent key look the same; use
     * getIntPrefDefault to tell them apart.
     */
    public int getIntPref(String key) {
        int result = 0;
        if (mConfigSettings != null) {
            result = mConfigSettings.getInt(key, 0);
        }
        return result;
    }

    public int getIntPrefDefault(String key, int def) {
        int result = def;
        if (mConfigSettings != null) {
            result = mConfigSettings.getInt(key, def);
        }
        return result;
    }

    /**
     * Returns a boxed Boolean that is never null here, because both paths start from false.
     */
    public Boolean getBooleanPref(String key) {
        Boolean result = false;
        if (mConfigSettings != null) {
            result = mConfigSettings.getBoolean(key, false);
        }
        return result;
    }


    public Boolean getBooleanPrefDefault(String key, boolean def) {
        Boolean result = def;
        if (mConfigSettings != null) {
            result = mConfigSettings.getBoolean(key, def);
        }
        return result;
    }

    public String getStringPref(String key) {
        String result = null;
        if (mConfigSettings != null) {
            result = mConfigSettings.getString(key, null);
        }
        return result;
    }

    public String getStringPrefDefault(String key, String def) {
        String result = def;
        if (mConfigSettings != null) {
            result = mConfigSettings.getString(key, def);
        }
        return result;
    }


    public void removePref(String key) {
        mConfigSettingsEditor = mConfigSettings.edit();
        mConfigSettingsEditor.remove(key);
        mConfigSettingsEditor.commit();
    }

    public void savePrefMap(String key, Map<String, Boolean> map) {
        if (mConfigSettings != null) {
            mConfigSettingsEditor = mConfigSettings.edit();
            // Each entry becomes a JSON field, e.g. {"a"=true} becomes the string {"a":true}.
            JSONObject jsonObject = new JSONObject(map);
            String jsonString = jsonObject.toString();
            // The removal is committed on its own first; the same editor then puts the new string
            // and commits again.
            mConfigSettingsEditor.remove(key).commit();
            mConfigSettingsEditor.putString(key, jsonString);
            mConfigSettingsEditor.commit();
        }

    }

    public Map<String, Boolean> loadPrefMap(String key) {
        Map<String, Boolean> outputMap = new HashMap<>();
        try {
            if (mConfigSettings != null) {

                // A missing key falls back to "{}", which parses to no keys, so the method returns
                // an empty map.
                String jsonString = mConfigSettings.getString(key, (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String jsonKey = keysItr.next();
                    // A value that is not a JSON boolean makes this cast throw; the catch below
                    // then returns only the entries already put.
                    Boolean value = (Boolean) jsonObject.get(jsonKey);
                    outputMap.put(jsonKey, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }
}

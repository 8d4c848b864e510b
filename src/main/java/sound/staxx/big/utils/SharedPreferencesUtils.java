/*
 * Wraps one private SharedPreferences file, named by PREFERENCE_NAME, for account, repo and token
 * values. Each typed getter opens the file and reads with a caller default. If the read throws,
 * for example a ClassCastException when the stored value has a different type, it returns that
 * default. Writes go through setEntryPreference or remove; both commit synchronously and return
 * the success flag.
 */
package sound.staxx.big.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesUtils {

    public static final String PREFERENCE_NAME = "BOOM_TOWN";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_USERCODE = "KEY_USERCODE";
    public static final String KEY_SIGNATURE = "KEY_SIGNATURE";
    public static final String KEY_REPO_NAME = "KEY_REPO_NAME";
    /**
     * The constant name lacks the KEY_ prefix, but the stored key text has it.
     */
    public static final String PUSHTOKEN = "KEY_PUSHTOKEN";


    public SharedPreferencesUtils() {
    }


    //				****	Get Shared Preference	****


    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // MODE_PRIVATE limits the file to this app, and every call in this class passes
        // PREFERENCE_NAME.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    public static String getStringPreference(Context context, String key, String defaultValue) {
        String result = defaultValue;
        try {
            SharedPreferences sp = getSharedPreferences(context, PREFERENCE_NAME);
            result = sp.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        int result = defValue;
        try {
            SharedPreferences sp = getSharedPreferences(context, PREFERENCE_NAME);
            result = sp.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getLongPreference(Context context, String key, long defValue) {
        long result = defValue;
        try {
            SharedPreferences sp = getSharedPreferences(context, PREFERENCE_NAME);
            result = sp.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        boolean result = defValue;
        try {
            SharedPreferences sp = getSharedPreferences(context, PREFERENCE_NAME);
            result = sp.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //				****	Set Shared Preference	****

    public static boolean setEntryPreference(Context context, String key, Object objectValue) {
        SharedPreferences sp = getSharedPreferences(context, PREFERENCE_NAME);
        SharedPreferences.Editor editor = sp.edit();
        // The runtime type picks the editor method. Any other type, null included, adds nothing,
        // but the commit below still runs.
        if (objectValue instanceof String) {
            editor.putString(key, String.valueOf(objectValue));
        } else if (objectValue instanceof Integer) {
            editor.putInt(key, (Integer) objectValue);
        } else if (objectValue instanceof Boolean) {
            editor.putBoolean(key, (Boolean) objectValue);
        } else if (objectValue instanceof Long) {
            editor.putLong(key, (Long) objectValue);
        } else if (objectValue instanceof Float) {
            editor.putFloat(key, (Float) objectValue);
        } else if (objectValue instanceof Set) {
            // The cast assumes every element is a String.
            editor.putStringSet(key, (Set<String>) objectValue);
        }
        // commit writes on the calling thread and returns whether the write succeeded.
        return editor.commit();

    }

    public static boolean hasAccount(Context context) {
        // This checks presence only: an empty stored string still counts as an account.
        return getStringPreference(context, KEY_USERCODE, null) != null;
    }

    public static boolean hasPassword(Context context) {
        return getStringPreference(context, KEY_PASSWORD, null) != null;
    }

    public static String getSignature(Context context) {
        return getStringPreference(context,KEY_SIGNATURE,null);
    }

    public static String getRepoName(Context context) {
        return getStringPreference(context,KEY_REPO_NAME,null);
    }

    public static boolean remove(Context context, String key) {
        SharedPreferences.Editor settings = getSharedPreferences(context, PREFERENCE_NAME).edit();
        // Removing a key that isn't stored still commits and returns that commit's result.
        return settings.remove(key).commit();
    }

    public static Set<String> getHashSet(Context context, String key) {
        Set<String> result = null;
        try {
            // Returns null when the key is absent or the read throws, so callers must check for
            // null.
            result = getSharedPreferences(context, PREFERENCE_NAME).getStringSet(key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



}

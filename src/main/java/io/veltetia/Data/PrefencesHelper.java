/*
 * Wraps the private SETTINGS SharedPreferences file to persist app-wide values: last branch id,
 * last user name and pass, a per-install random id, a develop-mode toggle and a synced flag. Each
 * accessor reopens the file from the stored Context on every call. Writes use apply, so they reach
 * disk asynchronously while later reads in the same process see the new value at once.
 */
package io.veltetia.Data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PrefencesHelper {
    private static final String TAG = "PrefencesHelper";

    private Context cx;

    public static final String PREFENCES_NAME_NON_CONF_TYPE_SET = "NonConfirmityTypePrefences";
    public static final String PREFENCES_KEY_NON_CONF_TYPE_SET = "NonConfirmityTypeNameKey";

    public static final String PREFENCES_NAME_INSECTICIDE_SET = "NonConfirmityInsecticidePrefences";
    public static final String PREFENCES_KEY_INSECTICIDE_SET = "NonConfirmityInsecticideKey";

    public static final String PREFENCES_NAME_NON_CONFIRMITY_SET = "NonConfirmityPrefences";
    public static final String PREFENCES_KEY_NON_CONFIRMITY_SET = "NonConfirmityKEY";

    public static final String PREFENCES_NAME_MONITOR_DATA_OLD_VALUE_SET = "MonitorDataOldValueSet";

    private static final String PREF_KEY_IS_DEVELOP = "Develop_KEY";
    private static final String PREF_KEY_IS_SYNCED = "Sync_KEY";
    private static final String PREF_KEY_LAST_USER_NAME = "Last_User_Name";
    private static final String PREF_KEY_LAST_PASS = "Last_Pass";
    private static final String PREF_KEY_COMPANIES = "Companies";
    private static final String PREF_KEY_LAST_BRANCH_ID = "Last_Branch_Id";
    private static final String PREF_KEY_UNIQE_ID = "Uniqe_id";
    private static final String PREF_NAME_SETTINGS = "SETTINGS";

    public PrefencesHelper(Context cx) {
        this.cx = cx;
    }

    public void saveLastBranchID(long branchID){
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_KEY_LAST_BRANCH_ID, branchID);
        editor.apply();
    }

    public long getLastBranchID(){
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        // -1 means no branch has been saved yet.
        return pref.getLong(PREF_KEY_LAST_BRANCH_ID, -1);
    }

    public void saveLastUserNamePass(String uname, String pass) {
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_LAST_USER_NAME, uname);
        editor.putString(PREF_KEY_LAST_PASS, pass);
        editor.apply();
    }

    /**
     * Index 0 holds the user name and index 1 the pass; each is the empty string when never saved.
     */
    public String [] getLastUserNamePass(){
        String [] unamePass = new String[2];
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        unamePass[0] = pref.getString(PREF_KEY_LAST_USER_NAME,"");
        unamePass[1] = pref.getString(PREF_KEY_LAST_PASS,"");
        return unamePass;
    }

    /**
     * A random UUID is generated on the first call and stored, so later calls return the same
     * value until the app's preferences are cleared.
     */
    public String getUniqeID() {
        String uniqeID;
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        uniqeID = pref.getString(PREF_KEY_UNIQE_ID, null);

        if (uniqeID == null) {
            uniqeID = UUID.randomUUID().toString();
            pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_KEY_UNIQE_ID, uniqeID);
            editor.apply();
        }

        return uniqeID;
    }

    /**
     * Flips the stored flag, which starts false, and returns the new value: the first call returns
     * true, the second false.
     */
    public boolean changeIsDevelop() {
        boolean isDevelop = !getIsDevelop();
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_IS_DEVELOP, isDevelop);
        editor.apply();
        return isDevelop;
    }

    public boolean getIsDevelop() {
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_KEY_IS_DEVELOP, false);
    }

    /**
     * Defaults to true, so a fresh install counts as synced until setIsSynced(false) is called.
     */
    public boolean getIsSynced() {
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_KEY_IS_SYNCED, true);
    }

    public void setIsSynced(boolean sync) {
        SharedPreferences pref = cx.getSharedPreferences(PREF_NAME_SETTINGS,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_IS_SYNCED, sync);
        editor.apply();
    }
}

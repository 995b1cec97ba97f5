/*
 * Stores and reads single values in Android SharedPreferences, using key names shared across the
 * app. Each helper opens a private preferences file named after the key itself and keeps one entry
 * under that same key, so each setting lives in its own file. Writes use commit(), which saves
 * before returning. Reads return a fixed default when nothing was saved: "" for strings, false for
 * booleans and 0 for numbers.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * Set to true once the user answers the push-notification confirmation dialog, whether they
     * allow or refuse.
     */
    public static final String APPLICATION_INIT = "application_init";
    public static final String MKB_DEVICE_ID = "mkb_device_id";

    /**
     * Ten numbered keys, free1 to free10, one per FREE slot; the open keys below follow the same
     * numbering.
     */
    public static final String MENU_FREE_USED_FREE1 = "menu_free_used_free1";
    public static final String MENU_FREE_USED_FREE2 = "menu_free_used_free2";
    public static final String MENU_FREE_USED_FREE3 = "menu_free_used_free3";
    public static final String MENU_FREE_USED_FREE4 = "menu_free_used_free4";
    public static final String MENU_FREE_USED_FREE5 = "menu_free_used_free5";
    public static final String MENU_FREE_USED_FREE6 = "menu_free_used_free6";
    public static final String MENU_FREE_USED_FREE7 = "menu_free_used_free7";
    public static final String MENU_FREE_USED_FREE8 = "menu_free_used_free8";
    public static final String MENU_FREE_USED_FREE9 = "menu_free_used_free9";
    public static final String MENU_FREE_USED_FREE10 = "menu_free_used_free10";

    public static final String MENU_FREE_USED_COMPLETE = "menu_free_used_complete";

    // FREE再生済み
    public static final String MENU_FREE_USED = "menu_free_used";
    // FREE解放済み
    public static final String MENU_FREE_OPEN_FREE1 = "menu_free_open_free1";
    public static final String MENU_FREE_OPEN_FREE2 = "menu_free_open_free2";
    public static final String MENU_FREE_OPEN_FREE3 = "menu_free_open_free3";
    public static final String MENU_FREE_OPEN_FREE4 = "menu_free_open_free4";
    public static final String MENU_FREE_OPEN_FREE5 = "menu_free_open_free5";
    public static final String MENU_FREE_OPEN_FREE6 = "menu_free_open_free6";
    public static final String MENU_FREE_OPEN_FREE7 = "menu_free_open_free7";
    public static final String MENU_FREE_OPEN_FREE8 = "menu_free_open_free8";
    public static final String MENU_FREE_OPEN_FREE9 = "menu_free_open_free9";
    public static final String MENU_FREE_OPEN_FREE10 = "menu_free_open_free10";

    // FREEおみくじ取得時刻
    public static final String MENU_FREE_LASTTIME = "menu_free_lasttime";

    // 通知セットした記事
    public static final String NEW_APP_PUSH_PREVIOUS_ID = "new_app_push_previous_id";
    // 通知セットした時間
    public static final String NEW_APP_PUSH_TIMESTAMP = "new_app_push_timestamp";

    // 占い終了
    public static final String DAILY_PERSON_RESET = "daily_person_reset";
    // 本日の占い結果
    public static final String DAILY_MESSAGE = "daily_message";
    // 本日の占い日時
    public static final String DAILY_TIMESTAMP = "daily_timestamp";
    // 本日の占い実施
    public static final String DAILY_PUSH = "daily_push";
    // アラームフラグ
    public static final String ALARM_FLG = "alarm_flg";
    // アラーム時間
    public static final String DAILY_PUSH_TIME = "daily_push_time";

    // お告げ
    public static final String DAILY_RESULT = "daily_result";

    public static final String MENULIST_MESSAGE = "menulist_message";
    public static final String MENULIST_TIMESTAMP = "menulist_timestamp";

    // 特集イメージURL
    public static final String TOKUSYU_IMAGE_URL = "tokusyu_image_url";

    public static final String RESULT_PAGE_COUNT = "result_page_count";

    public static final String INSTALL_REFERRER = "install_referrer";
    public static final String LOGIN_COUNTER = "login_counter";
    public static final String FIRST_POINT_BONUS = "first_point_bonus";
    public static final String LOGIN_POINT_BONUS = "login_point_bonus";

    /**
     * Reset to 0 when the tutorial is started again from the profile screen.
     */
    public static final String TUTORIAL_COUNTER = "tutorial_counter";
    public static final String TUTORIAL_CATEGORY = "tutorial_category";
    public static final String IDFA = "idfa";
    public static final String STORE_REVIEW = "store_review";

    /**
     * These three ints are status codes, not preference keys; no helper in this class takes them.
     */
    public static final int MENU_DAILY_FIN = 0;
    public static final int MENU_DAILY_RETRY = 1;
    public static final int MENU_DAILY_ERROR = 2;

    /**
     * Read as a boolean by the push settings screen to choose whether its radio group starts on
     * "on" or "off".
     */
    public static final String PUSH_CENTER = "push_center";
    public static final String PUSH_CENTER_ERROR = "push_center_error";

    public static final String Twitter_Follow = "twitter_follow";

    /**
     * Unlike the other save helpers, this one writes no debug log. commit() writes synchronously,
     * so the calling thread waits until the file is saved.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        // The file name and the entry key are both key; for example, saveBoolean(ctx, "alarm_flg",
        // true) writes entry alarm_flg into a preferences file called alarm_flg.
        final SharedPreferences pref = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    /**
     * A null value acts like removing the entry, so getString then returns the "" default.
     */
    public static void saveString(Context context, String key, String value) {
        Functions.debuglog("", "SAVE " + key + "=" + value);
        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = pref.edit();
        e.putString(key, value);
        e.commit();
    }

    public static void saveInt(Context context, String key, int value) {
        Functions.debuglog("", "SAVE " + key + "=" + value);

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = pref.edit();
        e.putInt(key, value);
        e.commit();
    }

    public static void saveFloat(Context context, String key, float value) {
        Functions.debuglog("", "SAVE " + key + "=" + value);

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = pref.edit();
        e.putFloat(key, value);
        e.commit();
    }

    /**
     * value is a boxed Long that is unboxed for putLong, so passing null throws
     * NullPointerException at that call and nothing is committed.
     */
    public static void saveLong(Context context, String key, Long value) {
        Functions.debuglog("", "SAVE " + key + "=" + value);

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = pref.edit();
        e.putLong(key, value);
        e.commit();
    }

    public static String getString(Context context, String key) {

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        // Returns "" both for a missing entry and for a saved empty string, so callers cannot tell
        // the two apart.
        return pref.getString(key, "");
    }

    /**
     * The primitive result is autoboxed, so this never returns null; a missing entry reads as
     * false.
     */
    public static Boolean getBoolean(Context context, String key) {

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A missing entry reads as 0, the same as a saved 0.
        return pref.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A missing entry yields 0L; for example, a timestamp that was never saved reads as 0.
        return pref.getLong(key, 0);
    }

    public static float getFloat(Context context, String key) {

        final SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A missing entry reads as 0.0f.
        return pref.getFloat(key, 0);
    }

}

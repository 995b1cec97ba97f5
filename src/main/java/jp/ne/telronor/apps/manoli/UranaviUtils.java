/*
 * Saves and reads the new-badge string in preferences under one key, so each save replaces the
 * previous value.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

public class UranaviUtils {
    public static void saveNewBadge(Context c,String newBadge) {
        PreferenceUtils.saveString(c, "uranavi_new_badge", newBadge);
    }
    public static String getNewBadge(Context c) {
        return PreferenceUtils.getString(c, "uranavi_new_badge");
    }
}

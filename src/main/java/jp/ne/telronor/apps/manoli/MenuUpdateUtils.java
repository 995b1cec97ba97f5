/*
 * Stores and reads the menu update flag as text under the "menu_update_new" preference key, so
 * callers pass and compare the strings "true" and "false".
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

public class MenuUpdateUtils {
	public static void saveUpdateFlg(Context context, String flg) {
		Functions.debuglog("MenuUpdateUtils", "saveUpdateFlg:" + flg);
		PreferenceUtils.saveString(context, "menu_update_new", flg);
	}

	public static String getUpdateFlg(Context context) {
		Functions.debuglog("MenuUpdateUtils", "getUpdateFlg:"
				+ PreferenceUtils.getString(context, "menu_update_new"));
		return PreferenceUtils.getString(context, "menu_update_new");
	}
}

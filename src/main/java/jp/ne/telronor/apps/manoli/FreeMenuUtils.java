/*
 * Manages a fixed, ordered list of ten menu IDs, "free01" to "free10", and stores per-ID open and
 * used flags plus a last-run timestamp through PreferenceUtils. Each ID maps to a pair of
 * preference keys whose suffix drops the leading zero: for example, "free03" uses
 * "menu_free_open_free3" and "menu_free_used_free3". When a menu runs, save checks isNew, stamps
 * the current time and marks the menu as both open and used, and getRemainTime then measures the
 * wait from that stamp. getNextOpenMenuID, getOrder and getNextMenuID all follow the same list
 * order, so the arrays and the switch cases must be kept in step.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

public class FreeMenuUtils {

    // フリーメニュー情報
    public static String[] getList() {
        // The order of this array defines each menu's position: getOrder returns index + 1 and
        // getNextMenuID returns the entry that follows. A new array is built on every call, so a
        // caller can change the one it gets without affecting later calls.
        return new String[]{"free01", "free02", "free03", "free04", "free05", "free06", "free07", "free08", "free09", "free10"};
    }

    public static String[] getListLife() {
        // This subset is scanned by isFreeLife, and its last entry, "free04", is the one whose
        // open flag isFreeLifeOpenDisp checks.
        return new String[]{"free01", "free02", "free03", "free04"};
    }

    public static String[] getListLove() {
        // This subset is scanned by isFreeLove, and its last entry, "free07", is the one whose
        // open flag isFreeLoveOpenDisp checks.
        return new String[]{"free05", "free06", "free07"};
    }

    public static int getMax() {
        // Returns 10 for the list above; isAlarm and getNextMenuID use it as the exclusive upper
        // bound on a 1-based position.
        return FreeMenuUtils.getList().length;
    }

    public static int getMaxLife() {
        return FreeMenuUtils.getListLife().length;
    }

    //フリーメニューのアラーム設定FLGの保存
    public static void saveAlarmFlg(Context context, boolean flg) {
        PreferenceUtils.saveBoolean(context, "alarm_flg", flg);
    }

    //フリーメニューのアラーム設定FLGの取得
    public static boolean getAlarmFlg(Context context) {
        return PreferenceUtils.getBoolean(context, "alarm_flg");
    }

    //フリーメニューの最新実行時間
    public static void saveLastTime(Context context, long lastTime) {
        PreferenceUtils.saveLong(context, "menu_free_lasttime", lastTime);
    }

    // フリーメニューをOPEN済かつ使用済として保存
    public static void saveUsed(Context context, String menu_id) {
        // Maps an ID to its un-padded key suffix and writes the open flag along with the used
        // flag, so a used menu also reads as enabled. An ID outside the ten cases writes nothing.
        // A null menu_id throws NullPointerException, because a switch on a String calls hashCode.
        switch (menu_id) {
            case "free01":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free1", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free1", true);
                break;
            case "free02":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free2", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free2", true);
                break;
            case "free03":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free3", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free3", true);
                break;
            case "free04":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free4", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free4", true);
                break;
            case "free05":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free5", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free5", true);
                break;
            case "free06":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free6", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free6", true);
                break;
            case "free07":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free7", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free7", true);
                break;
            case "free08":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free8", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free8", true);
                break;
            case "free09":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free9", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free9", true);
                break;
            case "free10":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free10", true);
                PreferenceUtils.saveBoolean(context, "menu_free_used_free10", true);
                break;
        }
    }

    // フリーメニューをOPEN済として保存
    public static void saveEnabled(Context context, String menu_id) {
        // Sets only the open flag and leaves the used flag alone, so isNew still reports the menu
        // as new until save runs for it.
        switch (menu_id) {
            case "free01":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free1", true);
                break;
            case "free02":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free2", true);
                break;
            case "free03":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free3", true);
                break;
            case "free04":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free4", true);
                break;
            case "free05":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free5", true);
                break;
            case "free06":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free6", true);
                break;
            case "free07":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free7", true);
                break;
            case "free08":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free8", true);
                break;
            case "free09":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free9", true);
                break;
            case "free10":
                PreferenceUtils.saveBoolean(context, "menu_free_open_free10", true);
                break;
        }

    }

    // 次にOPENするNOT_USEのフリーメニューID
    public static String getNextOpenMenuID(Context context) {
        // Checks the used flags in list order and returns the first one not set, so an earlier gap
        // wins. For example, if free01 and free03 are used but free02 is not, the result is
        // "free02". Returns null once all ten are used.
        String result = null;
        if (!PreferenceUtils.getBoolean(context, "menu_free_used_free1")) {
            result = "free01";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free2")) {
            result = "free02";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free3")) {
            result = "free03";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free4")) {
            result = "free04";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free5")) {
            result = "free05";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free6")) {
            result = "free06";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free7")) {
            result = "free07";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free8")) {
            result = "free08";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free9")) {
            result = "free09";
        } else if (!PreferenceUtils.getBoolean(context, "menu_free_used_free10")) {
            result = "free10";
        }
        return result;
    }

    // フリーメニューが使用済かのチェック
    public static boolean isNew(Context context, String menu_id) {
        // The result is true only for one of the ten known IDs whose used flag reads false. Any
        // other ID leaves the result false, which makes save ignore it.
        boolean result = false;
        switch (menu_id) {
            case "free01":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free1"))
                    result = true;
                break;
            case "free02":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free2"))
                    result = true;
                break;
            case "free03":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free3"))
                    result = true;
                break;
            case "free04":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free4"))
                    result = true;
                break;
            case "free05":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free5"))
                    result = true;
                break;
            case "free06":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free6"))
                    result = true;
                break;
            case "free07":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free7"))
                    result = true;
                break;
            case "free08":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free8"))
                    result = true;
                break;
            case "free09":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free9"))
                    result = true;
                break;
            case "free10":
                if (!PreferenceUtils.getBoolean(context, "menu_free_used_free10"))
                    result = true;
                break;
        }

        return result;
    }

    public static boolean isEnabled(Context context, String menu_id) {
        // The result is true only when the ID is one of the ten and its open flag is set, either
        // by saveEnabled or by saveUsed. Unknown IDs give false.
        boolean result = false;
        switch (menu_id) {
            case "free01":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free1"))
                    result = true;
                break;
            case "free02":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free2"))
                    result = true;
                break;
            case "free03":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free3"))
                    result = true;
                break;
            case "free04":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free4"))
                    result = true;
                break;
            case "free05":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free5"))
                    result = true;
                break;
            case "free06":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free6"))
                    result = true;
                break;
            case "free07":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free7"))
                    result = true;
                break;
            case "free08":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free8"))
                    result = true;
                break;
            case "free09":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free9"))
                    result = true;
                break;
            case "free10":
                if (PreferenceUtils.getBoolean(context, "menu_free_open_free10"))
                    result = true;
                break;
        }
        return result;
    }

    //フリーメニューの最新実行時間の取得
    public static long getLastTime(Context context) {
        return PreferenceUtils.getLong(context, "menu_free_lasttime");
    }

    //フリーメニューのOPENまでの残時間(msec)
    public static long getRemainTime(Context context) {
        // Reads the same key that saveLastTime writes, and save writes that key only on a menu's
        // first run.
        long lt = PreferenceUtils.getLong(context, "menu_free_lasttime");
        // 23 hours is 60*60*1000*23 = 82,800,000 ms. The result is lastTime + 82,800,000 - now, so
        // it goes negative once the wait is over.
        return AppConst.FREE_SP_INTERVAL + lt - System.currentTimeMillis();
    }

    // 前回のメニューから次に実行可能になるまでの時間(msec)
    public static long getOpenInterval(String menu_id) {
        // menu_id is ignored, so every menu waits the same 23 hours.
        return AppConst.FREE_SP_INTERVAL;
    }

    //フリーメニューの開いている順番(1,2,3..)
    public static int getOrder(String menu_id) {
        // Returns a 1-based position, for example "free05" gives 5. It returns 0 for any ID not in
        // the list, including null, because String.equals(null) is false.
        String[] _menu = getList();
        for (int i = 0; i < _menu.length; i++) {
            if (_menu[i].equals(menu_id)) {
                return i + 1;
            }
        }
        return 0;
    }

    //フリーメニュー自体が実行された時の処理
    public static void save(Context context, String menu_id) {
        // The isNew guard means running an already-used menu again neither restarts the wait timer
        // nor rewrites its flags. Only the first run of each menu moves the last-run time forward.
        if (isNew(context, menu_id)) {
            saveLastTime(context, System.currentTimeMillis());
            saveUsed(context, menu_id);
        }
    }

    //次のメニューOPEN時に通知を表示するか。
    public static boolean isAlarm(Context context, String menu_id) {
        // Debug output only; it logs the computed position and has no effect on the result.
        Functions.debuglog("AA", "isAlarm:" + getOrder(menu_id));
        // True for positions 1 to 9, that is, any listed menu that has a successor. "free10" gives
        // 10, which is not below getMax, so the result is false. An unknown ID gives 0, which is
        // also false.
        return (getOrder(menu_id) > 0 && getOrder(menu_id) < getMax());
    }

    //次のメニューID
    public static String getNextMenuID(String menu_id) {
        String[] _menu = getList();
        int pos = getOrder(menu_id);
        // Because pos is 1-based, _menu[pos] is the entry after menu_id: "free03" has pos 3 and
        // gives _menu[3], which is "free04". The upper bound stops pos 10 from indexing past the
        // end of the array, and that case, like an unknown ID at pos 0, returns null.
        return ((pos > 0 && pos < getMax())) ? _menu[pos] : null;
    }

    public static boolean isFree(String menu_id) {
        // True when the ID appears anywhere in the full ten-entry list.
        return getOrder(menu_id) > 0;
    }

    public static boolean isFreeLife(String menu_id) {
        String[] _menu = getListLife();
        // Linear scan of the four-entry subset, so the result is true only for "free01" to
        // "free04".
        for (int i = 0; i < _menu.length; i++) {
            if (_menu[i].equals(menu_id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFreeLove(String menu_id) {
        String[] _menu = getListLove();
        // Linear scan of the three-entry subset, so the result is true only for "free05" to
        // "free07".
        for (int i = 0; i < _menu.length; i++) {
            if (_menu[i].equals(menu_id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFreeAllOpenDisp(Context context) {
        // Stays true until the open flag of the final list entry, "free10", is set by either
        // saveEnabled or saveUsed.
        boolean result = true;
        if (PreferenceUtils.getBoolean(context, "menu_free_open_free10"))
            result = false;
        return result;
    }

    public static boolean isFreeLifeOpenDisp(Context context) {
        boolean result = true;
        // Keyed on the open flag of "free04", the last entry of the life subset, so the result
        // turns false once that entry is opened.
        if (PreferenceUtils.getBoolean(context, "menu_free_open_free4"))
            result = false;
        return result;
    }

    public static boolean isFreeLoveOpenDisp(Context context) {
        boolean result = true;
        // Keyed on the open flag of "free07", the last entry of the love subset, so the result
        // turns false once that entry is opened.
        if (PreferenceUtils.getBoolean(context, "menu_free_open_free7"))
            result = false;
        return result;
    }
}

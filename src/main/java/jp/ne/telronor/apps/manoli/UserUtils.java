/*
 * Keeps a device ID in preferences under "mkb_device_id": setDeviceID loads it into
 * User.device_id, creating and saving a new one when none is stored, so it stays the same across
 * launches. setIDFA copies the stored "idfa" value into User.idfa.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Random;

public class UserUtils {

	/*
	 * ユーザIDを保存
	 */
	static public void saveDeviceID(Context context, String device_id) {
		PreferenceUtils.saveString(context, "mkb_device_id", device_id);
	}

	/*
	 * ユーザIDを読み込み
	 */
	static public String loadDeviceID(Context context) {
		return PreferenceUtils.getString(context, "mkb_device_id");
	}

	/*
	 * ユーザIDの作成
	 */
	static public String newDeviceID() {
		Random rnd = new SecureRandom();
		long t = System.currentTimeMillis() / 1000;
		int r1 = rnd.nextInt(900000) + 100000;
		int r2 = rnd.nextInt(900000) + 100000;
		int r3 = rnd.nextInt(10);
		// Seconds since the epoch, two numbers from 100000 to 999999 and one digit; r1=123456,
		// r2=654321, r3=7 end the ID with "_1234566543217".
		return "android_" + String.valueOf(t) + "_" + String.valueOf(r1) + String.valueOf(r2) + String.valueOf(r3);
	}

	/*
	 * ユーザIDをセットする
	 */
	static public void setDeviceID(Context context) {
		// 保存されているユーザIDの取得
		User.device_id = loadDeviceID(context);

		// 保存されてない場合はユーザIDを作成
		if (User.device_id == null || User.device_id.equals("")) {
			User.device_id = newDeviceID();
			saveDeviceID(context, User.device_id);
		}
	}

	/*
	 * IDFA取得
	 */
	static public void setIDFA(Context context) {
		User.idfa = PreferenceUtils.getString(context,"idfa");
	}
}

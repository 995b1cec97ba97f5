/*
 * Static fields holding the device token, device ID and advertising ID.
 */
package jp.ne.telronor.apps.manoli;

public class User {

	/*
	 * デバイストークン
	 */
	static public String device_token = "unkown";

	/*
	 * デバイスID
	 */
	static public String device_id = null;

	/*
	 * 広告ID
	 */
	static public String idfa = null;
}

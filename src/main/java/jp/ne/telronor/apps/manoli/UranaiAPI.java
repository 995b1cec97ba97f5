/*
 * Turns server JSON text into nested string maps, and offers small helpers for a digit-sum key and
 * hex conversion. Every converter except the banner one expects a top-level object whose
 * "jsondata" array holds objects tagged by a "name" field. "control" entries are copied flat,
 * while other entries carry nested JSON text in "body" or "subtitle" that is parsed a second time.
 * The converters differ only in how they key and merge the nested records, so callers pick the one
 * matching the response they fetched. All methods are static and keep no state between calls.
 */
package jp.ne.telronor.apps.manoli;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UranaiAPI {


	/**
	 * Returns one inner map per top-level name, plus one map per person record keyed "person"
	 * followed by that record's person value. A later element with the same name replaces an
	 * earlier one. Malformed text, a missing "jsondata" or "name", or an array element that is not
	 * an object raises JSONException.
	 */
	public static Map<String, Map<String, String>> convertFromJson(String jsonData) throws JSONException {

		HashMap<String, Map<String, String>> mapJson = new HashMap<String, Map<String, String>>();

		JSONObject json = new JSONObject(jsonData);
		JSONArray d_ary = json.getJSONArray("jsondata");

		int l = 0;
		if (d_ary != null) {
			l = d_ary.length();

		}

		for (int i = 0; i < l; i++) {

			JSONObject jsonObj1 = d_ary.getJSONObject(i);
			String _name = jsonObj1.getString("name");
			Functions.debuglog("UranaiAPI","_name:" + _name);

			// These named entries are copied key by key from the element itself, including its own
			// "name" field, so no nested body is read for them.
			if(_name.equals("control")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else if(_name.equals("portal_info")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else if(_name.equals("app_info")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else if(_name.equals("new_app")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else if(_name.equals("menulist_info")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else if(_name.equals("person")) {
				String _data = jsonObj1.getString("body");

				// The body must already be JSON array text; wrapping it as the value of "data"
				// lets the parser read it as one object.
				JSONObject jsonDataObj = new JSONObject("{\"data\":"+_data+"}");
				JSONArray d_ary2 = jsonDataObj.getJSONArray("data");
				Functions.debuglog("UranaiAPI", "length:" + d_ary2.length());

				int len = 0;
				if (d_ary2 != null) {
					len = d_ary2.length();

				}
				for (int j = 0; j < len; j++) {
					String personNo =null;
					HashMap<String, String> mapValue = new HashMap<String, String>();
					JSONObject jsonObj2 = d_ary2.getJSONObject(j);
					Iterator<String> it = jsonObj2.keys();
					while(it.hasNext()){
						String _key = it.next();
						String _value = jsonObj2.getString(_key);
						if(_key.equals("person")){
							personNo = _value;
						}
						if(mapValue.get(_key) == null) {
							Functions.debuglog("UranaiAPI", "person:"+personNo+":"+_key+"=" + _value);
							mapValue.put(_key, _value);
						}
					}

					// Each record lands under its own key, e.g. a record with person "2" becomes
					// "person2". Records with no person key are dropped, and a repeated number
					// overwrites the earlier record.
					if(personNo != null) {
						mapJson.put("person" + personNo, mapValue);
					}
				}
			}
			else if(_name.equals("new_info")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else if(_name.equals("update_info")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else {
				String _data = jsonObj1.getString("body");
				Functions.debuglog("UranaiAPi",_data);

				// Wrapping the body in brackets accepts either a single object or several
				// comma-separated objects, and all of them feed the same map.
				JSONObject jsonDataObj = new JSONObject("{\"data\":["+_data+"]}");
				JSONArray d_ary2 = jsonDataObj.getJSONArray("data");

				HashMap<String, String> mapValue = new HashMap<String, String>();
				int len = 0;
				if (d_ary2 != null) {
					len = d_ary2.length();

				}
				for (int j = 0; j < len; j++) {
					JSONObject jsonObj2 = d_ary2.getJSONObject(j);
					Iterator<String> it = jsonObj2.keys();
					while(it.hasNext()){
						String _key = it.next();
						String _value = jsonObj2.getString(_key);
						// Across several body objects the first value seen for a key is kept and
						// later ones are skipped.
						if(mapValue.get(_key) ==null) {
							// Line-break tags in the listed spellings become CRLF and bold tags
							// are removed, e.g. "a<br />b" becomes "a", CR, LF, "b". Other tags
							// and other case mixes such as "<Br>" are left as they are.
							if(_key.equals("MSG")){
								_value = _value.replaceAll("<BR>","\r\n");
								_value = _value.replaceAll("<br>","\r\n");
								_value = _value.replaceAll("<BR/>","\r\n");
								_value = _value.replaceAll("<br/>","\r\n");
								_value = _value.replaceAll("<BR />","\r\n");
								_value = _value.replaceAll("<br />","\r\n");

								_value = _value.replaceAll("<b>","");
								_value = _value.replaceAll("</b>","");
								_value = _value.replaceAll("<B>","");
								_value = _value.replaceAll("</B>","");


							}
							Functions.debuglog("UranaiAPi", _key + "=" + _value);
							mapValue.put(_key, _value);
						}
					}
				}
				mapJson.put(_name, mapValue);
			}
		}

		return mapJson;
	}

	/**
	 * Like convertFromJson, but every name other than "control" is read as a merged body. Unlike
	 * convertFromJson, a later body object's value replaces an earlier one for the same key, and
	 * MSG text is not altered.
	 */
	public static Map<String, Map<String, String>> convertFromMenuJson(String jsonData) throws JSONException {

		HashMap<String, Map<String, String>> mapJson = new HashMap<String, Map<String, String>>();

		JSONObject json = new JSONObject(jsonData);
		JSONArray d_ary = json.getJSONArray("jsondata");

		int l = 0;
		if (d_ary != null) {
			l = d_ary.length();

		}

		for (int i = 0; i < l; i++) {

			JSONObject jsonObj1 = d_ary.getJSONObject(i);
			String _name = jsonObj1.getString("name");
			Functions.debuglog("UranaiAPI","_name:" + _name);

			if(_name.equals("control")) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					Functions.debuglog("UranaiAPI", "control key:" + key + " = "+jsonObj1.getString(key));
					mapValue.put(key, jsonObj1.getString(key));
				}
				mapJson.put(_name, mapValue);

			}
			else {
				String _data = jsonObj1.getString("body");

				JSONObject jsonDataObj = new JSONObject("{\"data\":["+_data+"]}");
				JSONArray d_ary2 = jsonDataObj.getJSONArray("data");

				HashMap<String, String> mapValue = new HashMap<String, String>();
				int len = 0;
				if (d_ary2 != null) {
					len = d_ary2.length();

				}
				for (int j = 0; j < len; j++) {
					JSONObject jsonObj2 = d_ary2.getJSONObject(j);
					Iterator<String> it = jsonObj2.keys();
					while(it.hasNext()){
						String _key = it.next();
						String _value = jsonObj2.getString(_key);
						Functions.debuglog("UranaiAPI", "key:" + _key + "=" + _value);
						mapValue.put(_key, _value);
					}
				}
				mapJson.put(_name, mapValue);
			}
		}

		return mapJson;
	}

	/**
	 * Builds, for every non-control name, a map of subtitle records keyed by each record's SUB_NO
	 * value; control entries are left out of the result. The "subtitle" text must itself be a JSON
	 * array, since it is not bracket-wrapped here.
	 */
	public static Map<String, Map<String, Map<String, String>>> convertFromMenuJsonSubtitle(String jsonData) throws JSONException {

		HashMap<String, Map<String, Map<String, String>>> mapJson = new HashMap<String, Map<String, Map<String, String>>>();

		JSONObject json = new JSONObject(jsonData);
		JSONArray d_ary = json.getJSONArray("jsondata");

		int l = 0;
		if (d_ary != null) {
			l = d_ary.length();

		}

		for (int i = 0; i < l; i++) {

			JSONObject jsonObj1 = d_ary.getJSONObject(i);
			String _name = jsonObj1.getString("name");
			Functions.debuglog("UranaiAPI","_name:" + _name);

			if(_name.equals("control")){
				// control entries carry no subtitles
			}
			else{
				String _data = jsonObj1.getString("subtitle");
				JSONObject jsonDataObj = new JSONObject("{\"data\":"+_data+"}");
				JSONArray d_ary2 = jsonDataObj.getJSONArray("data");

				HashMap<String,Map<String,String>> mapSubtitleValue = new HashMap<String,Map<String,String>>();
				int len = 0;
				if (d_ary2 != null) {
					len = d_ary2.length();

				}
				for (int j = 0; j < len; j++) {
					HashMap<String, String> mapValue = new HashMap<String, String>();
					JSONObject jsonObj2 = d_ary2.getJSONObject(j);
					Iterator<String> it = jsonObj2.keys();
					while(it.hasNext()){
						String _key = it.next();
						String _value = jsonObj2.getString(_key);
						Functions.debuglog("UranaiAPI", "key:" + _key + "=" + _value);
						mapValue.put(_key, _value);
					}
					// A record without SUB_NO is stored under a null key, and records sharing a
					// SUB_NO keep only the last one.
					String sub_no = mapValue.get("SUB_NO");
					mapSubtitleValue.put(sub_no,mapValue);
				}
				mapJson.put(_name, mapSubtitleValue);
			}
		}

		return mapJson;
	}


	/**
	 * Keeps body records in array order by keying them "0", "1", and so on. Each outer entry is
	 * keyed by its position and name, e.g. the element at index 3 named "menu" becomes "3_menu",
	 * so two elements with the same name do not overwrite each other.
	 */
	public static Map<String, Map<String, Map<String, String>>> convertFromMenuJsonOsusume(String jsonData) throws JSONException {

		HashMap<String, Map<String, Map<String, String>>> mapJson = new HashMap<String, Map<String, Map<String, String>>>();

		JSONObject json = new JSONObject(jsonData);
		JSONArray d_ary = json.getJSONArray("jsondata");

		int l = 0;
		if (d_ary != null) {
			l = d_ary.length();

		}

		for (int i = 0; i < l; i++) {

			JSONObject jsonObj1 = d_ary.getJSONObject(i);
			String _name = jsonObj1.getString("name");
			Functions.debuglog("UranaiAPI","_name:" + _name);

			HashMap<String,Map<String,String>> mapBody = new HashMap<String,Map<String,String>>();
			if(_name.equals("control")){
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Iterator<String> ite = jsonObj1.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					mapValue.put(key, jsonObj1.getString(key));
				}
				// The control entry is wrapped under the inner key "1" so it fits the same
				// three-level shape. Its outer key stays plain "control" with no index prefix.
				mapBody.put("1",mapValue);
				mapJson.put(_name, mapBody);
			}
			else {
				String _data = jsonObj1.getString("body");
				JSONObject jsonDataObj = new JSONObject("{\"data\":"+_data+"}");
				JSONArray d_ary2 = jsonDataObj.getJSONArray("data");

				int len = 0;
				if (d_ary2 != null) {
					len = d_ary2.length();

				}
				for (int j = 0; j < len; j++) {
					HashMap<String, String> mapValue = new HashMap<String, String>();
					JSONObject jsonObj2 = d_ary2.getJSONObject(j);
					Iterator<String> it = jsonObj2.keys();
					while(it.hasNext()){
						String _key = it.next();
						String _value = jsonObj2.getString(_key);
						mapValue.put(_key, _value);
					}
					Functions.debuglog("UranaiAPi",""+j+"="+mapValue.get("TEXT1"));
					mapBody.put(String.valueOf(j), mapValue);
				}

				mapJson.put(i+"_"+_name, mapBody);

			}
		}

		return mapJson;
	}



	/**
	 * Flattens one or more comma-separated banner objects into a single map, with later objects
	 * overwriting earlier keys. No "jsondata" wrapper is expected here.
	 */
	public static Map<String, String> convertFromADBannerJson(String jsonData) throws JSONException {

		HashMap<String, String> mapJson = new HashMap<String, String>();

		String s = jsonData;
		// CR and LF are removed everywhere before parsing, including inside string values, so
		// multi-line text arrives joined on one line.
		s = s.replace("\r","");
		s = s.replace("\n","");

		JSONObject json = new JSONObject("{\"data\":["+s+"]}");
		JSONArray d_ary = json.getJSONArray("data");

		int l = 0;
		if (d_ary != null) {
			l = d_ary.length();

		}

		for (int i = 0; i < l; i++) {

			JSONObject jsonObj1 = d_ary.getJSONObject(i);

			Iterator<String> ite = jsonObj1.keys();
			while (ite.hasNext()) {
				String key = ite.next();
				mapJson.put(key, jsonObj1.getString(key));
				Functions.debuglog("JSON",key+"="+jsonObj1.getString(key));
			}
		}

		return mapJson;
	}

	/**
	 * Repeatedly sums decimal digits until at most two digits remain and returns that as text. For
	 * example, "99999999999" sums to 99 and is returned, while "9999999999999" sums to 117, then
	 * 9, giving "9". An empty string gives "0", and any non-digit character throws
	 * NumberFormatException.
	 */
	public static String getAccessKey(String num){
		int n = 0;
		for(int i=0;i<num.length();i++){
			n = n + Integer.parseInt(num.substring(i,i+1)) ;
		}
		n = Math.abs(n);
		// The loop ends because each pass reduces a number of three or more digits to a smaller
		// digit sum.
		while(true){
			String ns = Integer.toString(n);
			int keta = ns.length();
			int sum = 0;
			if(keta <= 2){
				return String.valueOf(n);
			}
			else{
				for(int i=0;i<keta;i++){
					sum = sum + Integer.parseInt(ns.substring(i, i+1));
				}
				n = sum;
			}
		}

	}

	  /**
	   * Writes each byte as two lower-case hex digits, padding values below 16 with a leading
	   * zero, e.g. {10, -1} gives "0aff".
	   */
	  public static String bytes2Hexs(byte[] bytes)
	  {
		    StringBuffer sb = new StringBuffer(bytes.length * 2);

		    for (int i = 0; i < bytes.length; i++)
		    {
		      int b = bytes[i] & 0xFF;
		      if (b < 16) {
		        sb.append("0");
		      }
		      sb.append(Integer.toHexString(b));
		    }
		    return sb.toString();
	  }

	  /**
	   * Reverses bytes2Hexs by reading two characters per byte, e.g. "0aff" gives {10, -1}. An odd
	   * trailing character is ignored, and a non-hex pair throws NumberFormatException.
	   */
	  public static byte[] hexs2Bytes(String hexs)
	  {
		    byte[] bytes = new byte[hexs.length() / 2];

		    for (int i = 0; i < bytes.length; i++) {
		      bytes[i] = (byte)Integer.parseInt(hexs.substring(i * 2, (i + 1) * 2), 16);
		    }

		    return bytes;
	  }
}

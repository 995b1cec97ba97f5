/*
 * Converts dates between Japanese 年月日 text and eight-digit YYYYMMDD strings, formats six-digit
 * time strings as 時分, and computes an age from a birth year alone.
 */
package jp.ne.telronor.apps.manoli;

import java.util.Calendar;

/**
 * 日付ユーティリティクラス
 */

public class DateUtils {
	
	/**
	 * 日本年月日YYYYMMDDに変換
	 */
	public static String cnvYYYYMMDD(String s){
		if(s != null){
			// 年 and 月 become slashes and 日 is dropped, so slash-separated input splits the same
			// way. Input with fewer than three parts throws ArrayIndexOutOfBoundsException.
			String[] parts = s.replace("年", "/").replace("月", "/").replace("日", "").split("/");
			
			s = toYYYYMMDD(parts[0],parts[1],parts[2]);
		}
		return s;
	}

	/**
	 * YYYYMMDDに変換
	 */
	public static String toYYYYMMDD(String year, String month, String day){
		String result = null;

		// 1桁と2桁を有効にする
		if( month!=null && 
				( month.length()==1 || month.length()==2 ) ) {
			
		}else{
			return result;
		}
		
		if( day!=null && 
				( day.length()==1 || day.length()==2 ) ) {
			
		}else{
			return result;
		}
		
		// Single digits are zero-padded, so month "4" becomes "04" and the result has eight
		// characters when the year has four digits.
		if(month.length()==1){
			month = "0"+month;
		}
		if(day.length()==1){
			day = "0"+day;
		}
		
		
		//入力チェック
		if(Functions.checkDate(year + month + day)){
			result = year + month + day;
		}else{
			result = null;
		}
		
		return result;
	}	
	
	/**
	 * YYYYMMDDを年月日表記に変換
	 */
	public static String fromYYYYMMDD(String s){
		String result = null;
		if(s != null && s.length()==8){
			result = "";
			result += s.substring(0, 4) + "年";
			result += s.substring(4, 6) + "月";
			result += s.substring(6, 8) + "日";
		}
		return result;
	}
	/**
	 * HHII00を時分表記に変換
	 */
	public static String fromHHII(String s){
		String result = null;
		Functions.debuglog("DateUtils", "time:"+s);
		if(s != null && s.length()==6){
			// 999900 is shown as 不明. Other values become hours and minutes, e.g. "093000" gives
			// "09時30分", with the last two digits ignored.
			if(s.equals("999900")){
				result = "不明";
			}else{
				result = s.substring(0, 2) + "時" + s.substring(2, 4) + "分";
			}
		}
		return result;
	}

	/**
	 * 生年から年齢を返す
	 */
	public static int getAge(int birth_y){
		int age = 0;
		Calendar today = Calendar.getInstance();
		int this_y = today.get(Calendar.YEAR);
		// Uses only the calendar year, so the result ignores the month and day of birth.
		age = this_y - birth_y;
		return age;
	}

}

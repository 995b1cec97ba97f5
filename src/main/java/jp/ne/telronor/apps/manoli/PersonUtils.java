/*
 * Creates Person objects, loads them from and saves them to preferences under keys
 * "textField<Name>" followed by the person number, and checks them against each person's field
 * list. It also turns sex and blood codes into Japanese labels. A person is normally created with
 * build and then filled by setPersonFromSaveData, which reads the keys that save writes.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

public class PersonUtils {
	
	/**
	 * Person 0 gets PERSON_FIELD_1 and person 1 gets PERSON_FIELD_2, both with the kanji flag set.
	 * Any other number gets no field list, so isValidate returns false for it once the loop fails
	 * and the exception is caught.
	 */
	public static Person build(int no) {
		Person person = new Person(no);
		if(no == 0) {
			person.setField(AppConst.PERSON_FIELD_1);
			person.setKanjiFlg(true);
		} else if(no == 1) {
			person.setField(AppConst.PERSON_FIELD_2);
			person.setKanjiFlg(true);
		}
		return person;
	}
		
	public static void setPersonFromSaveData(Context cont, Person person) {
		String person_no = String.valueOf(person.getPersonNo());
		
		Functions.debuglog("setPersonFromSaveData","Person:"+person_no);
		
		String str = PreferenceUtils.getString(cont, "textFieldSurname"+person_no);
		// An empty saved surname is treated as "nothing saved". The person is reset through
		// clearMe or clearYou, and the other keys are not read.
		if(str.equals("")) {
			
			Functions.debuglog("setPersonFromSaveData","Person0");
			
			if(person.getPersonNo() == 0) {
				person.clearMe();
			} else {
				person.clearYou();
			}
		} else {
			str = PreferenceUtils.getString(cont, "textFieldSurname"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) person.setSurname(str);
			str = PreferenceUtils.getString(cont, "textFieldGivenname"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) person.setGivenname(str);
			str = PreferenceUtils.getString(cont, "textFieldSurnameKana"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) person.setSurnameKana(str);
			str = PreferenceUtils.getString(cont, "textFieldGivennameKana"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) person.setGivennameKana(str);
			str = PreferenceUtils.getString(cont, "textFieldBirthday"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) {
				// Empty stored values are replaced by the shared defaults before the setter runs.
				// For example, "" becomes "19750101", and setBirthday then derives the age from
				// 1975.
				if(str.equals("")) str = Person.defaultBirthday;
				person.setBirthday(str);
			}
			str = PreferenceUtils.getString(cont, "textFieldBirthtime"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) {
				// The default birth time passes through setBirthtime, so "" ends up stored as
				// "999900".
				if(str.equals("")) str = Person.defaultBirthtime;
				person.setBirthtime(str);
			}
			str = PreferenceUtils.getString(cont, "textFieldBornPref"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) {
				if(str.equals("")) str = String.valueOf(Person.defaultBornPlace);
				// save writes prefectures with String.valueOf, so a value written by it parses
				// back to the same int.
				person.setBornPref(Integer.parseInt(str));
			}
			str = PreferenceUtils.getString(cont, "textFieldNowPref"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) {
				if(str.equals(""))  str = String.valueOf(Person.defaultNowPlace);
				person.setNowPref(Integer.parseInt(str));
			}
			str = PreferenceUtils.getString(cont, "textFieldSex"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) {
				if(str.equals("")){
					// The sex fallback follows the same person-number split as clearMe and
					// clearYou.
					if(person.getPersonNo() == 0) {
						str = String.valueOf(Person.defaultMeSex);
					} else {
						str = String.valueOf(Person.defaultYouSex);
					}
				}
				person.setSex(str);
			}
			str = PreferenceUtils.getString(cont, "textFieldBlood"+person_no);
			Functions.debuglog("setPersonFromSaveData",str);
			if(str != null) {
				if(str.equals("")) str = String.valueOf(Person.defaultBlood);
				person.setBlood(str);
			}
		}
	}
	
	
	/**
	 * Null string fields are skipped, which leaves their previously saved values in place.
	 * Prefectures are always written, and sex and blood are written without a null check. The
	 * method returns true in every case.
	 */
	public static boolean save(Context cont, Person person) {
		String person_no = String.valueOf(person.getPersonNo());
		String str;
		
			
			
		str = person.getSurname();
		if(str != null) {
			PreferenceUtils.saveString(cont,"textFieldSurname"+person_no,str);
		}
		str = person.getGivenname();
		if(str != null) {
			PreferenceUtils.saveString(cont,"textFieldGivenname"+person_no,str);
		}
		str = person.getSurnameKana();
		if(str != null) {
			PreferenceUtils.saveString(cont,"textFieldSurnameKana"+person_no,str);
		}
		str = person.getGivennameKana();
		if(str != null) {
			PreferenceUtils.saveString(cont,"textFieldGivennameKana"+person_no,str);
		}
		str = person.getBirthday();
		if(str != null) {
			PreferenceUtils.saveString(cont,"textFieldBirthday"+person_no,str);
		}
		str = person.getBirthtime();
		if(str != null) {
			PreferenceUtils.saveString(cont,"textFieldBirthtime"+person_no,str);
		}
		str = String.valueOf(person.getBornPref());
		PreferenceUtils.saveString(cont,"textFieldBornPref"+person_no,str);
		str = String.valueOf(person.getNowPref());
		PreferenceUtils.saveString(cont,"textFieldNowPref"+person_no,str);
		str = person.getSex();
		PreferenceUtils.saveString(cont,"textFieldSex"+person_no,str);
		str = person.getBlood();
		PreferenceUtils.saveString(cont,"textFieldBlood"+person_no,str);
		
		Functions.debuglog("PersonUtils", "SAVE textFieldSurname"+person_no+":"+person.getSurname()); 
		Functions.debuglog("PersonUtils", "SAVE textFieldGivenname"+person_no+":"+person.getGivenname());
		Functions.debuglog("PersonUtils", "SAVE textFieldSurnameKana"+person_no+":"+person.getSurnameKana());
		Functions.debuglog("PersonUtils", "SAVE textFieldGivennameKana"+person_no+":"+person.getGivennameKana());
		Functions.debuglog("PersonUtils", "SAVE textFieldBirthday"+person_no+":"+person.getBirthday());
		Functions.debuglog("PersonUtils", "SAVE textFieldBirthtime"+person_no+":"+person.getBirthtime());
		Functions.debuglog("PersonUtils", "SAVE textFieldBornPref"+person_no+":"+person.getBornPref());
		Functions.debuglog("PersonUtils", "SAVE textFieldNowPref"+person_no+":"+person.getNowPref());
		Functions.debuglog("PersonUtils", "SAVE textFieldSex"+person_no+":"+person.getSex());
		Functions.debuglog("PersonUtils", "SAVE textFieldBlood"+person_no+":"+person.getBlood());
		return true;
	}

	
	public static boolean isValidate(Person person) {
		boolean ret = false;
		try {
			// Only the names in the person's field list are checked. Both name fields must be
			// non-empty and pass Functions.isZenkaku, birthday must pass Functions.checkDate, and
			// sex must be "m" or "f". All other listed names pass without a check. The first
			// failure returns false.
			for(String str: person.getField()) {
				if(str.equals("surname")) {
					if(person.getSurname() == null || person.getSurname().length() == 0) {
						Functions.debuglog("PersonUtils","validate surname error");
						return ret;
					}
					if(!Functions.isZenkaku(person.getSurname())) {
						Functions.debuglog("PersonUtils","validate surname isZenkaku error");
						return ret;
					}
				} else if(str.equals("givenname")) {
					if(person.getGivenname() == null || person.getGivenname().length() == 0) {
						Functions.debuglog("PersonUtils","validate givenname error");
						return ret;
					}
					if(!Functions.isZenkaku(person.getGivenname())) {
						Functions.debuglog("PersonUtils","validate givenname isZenkaku error");
						return ret;
					}
				} else if(str.equals("surnameKana")) {
				} else if(str.equals("givennameKana")) {
				} else if(str.equals("birthday")) {
					if(!Functions.checkDate(person.getBirthday())) {
						Functions.debuglog("PersonUtils","validate birthday error");
						return ret;
					}
				} else if(str.equals("birthtime")) {
				} else if(str.equals("birthpref")) {
				} else if(str.equals("nowpref")) {
				} else if(str.equals("sex")) {
					if(!person.getSex().equals("m") && !person.getSex().equals("f")) {
						Functions.debuglog("PersonUtils","validate sex error");
						return ret;
					}
				} else if(str.equals("blood")) {
				}
			}
		} catch (Exception e) {
			// Any exception, such as from a missing field list or a null sex, is reported as
			// invalid rather than thrown.
			return ret;
		}
		ret = true;
		return ret;
	}
	
	/**
	 * 性別（代号を日本語へ）
	 * @param String s
	 * @return
	 */
	public static String getSexName(String s) {
		// Any code other than "m" is labelled 女性.
		return s.equals("m")?"男性":"女性";
	}
	
	/**
	 * 血液型（代号を日本語へ）
	 * @param String s
	 * @return
	 */
	public static String getBloodName(String s) {
		// "0" means unknown; "1" to "4" give full-width A, B, O and AB labels, and any other code
		// gives an empty string.
		return s.equals("0")?"不明":
		          s.equals("1")?"Ａ型":
		          s.equals("2")?"Ｂ型":
		          s.equals("3")?"Ｏ型":
		          s.equals("4")?"ＡＢ型":"";
	}
	 
}

/*
 * Holds one person's profile: names, kana, birthday, birth time, birth and current prefecture, sex
 * and blood type. person_no decides the defaults and honorifics: 0 takes the "me" values, any
 * other number the "you" values. clearMe and clearYou reset everything to the shared static
 * defaults and differ only in sex. setValue and getValue map column names to fields, converting
 * the prefectures between int and String. The one-argument setBirthday also derives age, which
 * feeds the honorific choice.
 */
package jp.ne.telronor.apps.manoli;

public class Person {
	//clear parameter
    public static String defaultBirthday= "19750101";
    public static String defaultBirthtime= "9999";
    public static int defaultBornPlace= 99;
    public static int defaultNowPlace= 99;
    public static String defaultMeSex= "f";
    public static String defaultYouSex= "m";
    public static String defaultBlood= "0";
	
	private int person_no;
	public String surname;
	public String givenname;
	public String surnameKana;
	public String givennameKana;
	public String birthday;
	public String birthtime;
	public int bornPref;
	public int nowPref;
	public String sex;
	public String blood;
	private int age;
	
	/**
	 * Column names that PersonUtils.isValidate walks through to decide what to check.
	 */
	private String[] field;
	private boolean kanji_flg;
	public Person(int no) {
		person_no = no;
	}
	
	/**
	 * パラメータをクリア
	 */
	public void clearMe() {
		kanji_flg = false;
		surname = "";
		givenname = "";
		surnameKana = "";
		givennameKana = "";
		
		// The birthday is assigned directly rather than through setBirthday, so age stays 0 after
		// a clear.
		birthday = defaultBirthday;
		birthtime = defaultBirthtime;
		bornPref = defaultBornPlace;
		nowPref = defaultNowPlace;
		
		sex = defaultMeSex;
		blood = defaultBlood;
		
		age = 0;
		
	}
	/**
	 * Identical to clearMe except that sex falls back to defaultYouSex.
	 */
	public void clearYou() {
		kanji_flg = false;
		surname = "";
		givenname = "";
		surnameKana = "";
		givennameKana = "";
		
		birthday = defaultBirthday;
		birthtime = defaultBirthtime;
		bornPref = defaultBornPlace;
		nowPref = defaultNowPlace;
		
		sex = defaultYouSex;
		blood = defaultBlood;
		
		age = 0;
		
	}
	

	/**
	 * Column names that match nothing are ignored. For birthpref and nowpref, Integer.parseInt
	 * throws NumberFormatException on non-numeric text.
	 */
	public void setValue(String columnname, String value) {
		if(columnname.equals("surname")) {
			setSurname(value);
		} else if(columnname.equals("givenname")) {
			setGivenname(value);
		} else if(columnname.equals("surnameKana")) {
			setSurnameKana(value);
		} else if(columnname.equals("givennameKana")) {
			setGivennameKana(value);
		} else if(columnname.equals("birthday")) {
			setBirthday(value);
		} else if(columnname.equals("birthtime")) {
			setBirthtime(value);
		} else if(columnname.equals("birthpref")) {
			setBornPref(Integer.parseInt(value));
		} else if(columnname.equals("nowpref")) {
			setNowPref(Integer.parseInt(value));
		} else if(columnname.equals("sex")) {
			setSex(value);
		} else if(columnname.equals("blood")) {
			setBlood(value);
		}
	}
	
	/**
	 * Returns null for a column name that matches nothing; prefectures come back as decimal
	 * strings.
	 */
	public String getValue(String columnname) {
		String val = null;
		if(columnname.equals("surname")) {
			val = surname;
		} else if(columnname.equals("givenname")) {
			val = givenname;
		} else if(columnname.equals("surnameKana")) {
			val = surnameKana;
		} else if(columnname.equals("givennameKana")) {
			val = givennameKana;
		} else if(columnname.equals("birthday")) {
			val = birthday;
		} else if(columnname.equals("birthtime")) {
			val = birthtime;
		} else if(columnname.equals("birthpref")) {
			val = String.valueOf(bornPref);
		} else if(columnname.equals("nowpref")) {
			val = String.valueOf(nowPref);
		} else if(columnname.equals("sex")) {
			val = sex;
		} else if(columnname.equals("blood")) {
			val = blood;
		} 
		return val;
	}
	
	public String[] getField() {
		return field;
	}

	public void setField(String[] field) {
		this.field = field;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	/**
	 * An empty surname yields あなた for person 0 and あのひと otherwise. Person 0 who is "f" with age
	 * under 40 gets ちゃん, and everyone else gets さん. For example, surname "A", sex "f", age 30 and
	 * person 0 give "Aちゃん". An age of 0 left by a clear also counts as under 40.
	 */
	private String getSurnameHonorific() {
		String ret = "";
		if(surname.length() == 0) {
			ret = ((person_no == 0) ? "あなた" : "あのひと");
		} else if(age < 40 && this.sex.equals("f") && person_no == 0) {
			ret = this.surname + "ちゃん";
		} else {
			ret = this.surname + "さん";
		}
		return ret;
	}
	
	public String getSurnameKana() {
		return surnameKana;
	}
	public void setSurnameKana(String surnameKana) {
		this.surnameKana = surnameKana;
	}
	public String getGivenname() {
		return givenname;
	}
	public void setGivenname(String givenname) {
		this.givenname = givenname;
	}
	private String getGivennameHonorific() {
		String ret = "";
		if(givenname.length() == 0) {
			ret = ((person_no == 0) ? "あなた" : "あのひと");
		} else if(age < 40 && this.sex.equals("f") && person_no == 0) {
			ret = this.givenname + "ちゃん";
		} else {
			ret = this.givenname + "さん";
		}
		return ret;
	}
	public String getGivennameKana() {
		return givennameKana;
	}
	public void setGivennameKana(String givennameKana) {
		this.givennameKana = givennameKana;
	}
	public String getBirthday() {
		return birthday;
	}
	
	/**
	 * A one-digit month or day is zero-padded before the date is checked; for example "1975", "3",
	 * "7" become "19750307". The year's length is not checked. On any failure the method returns
	 * false and leaves birthday unchanged; age is not updated on either path.
	 */
	public boolean setBirthday(String bp_year, String bp_month,String bp_day) {
		boolean ret = true;
		if (bp_month == null || ( bp_month.length() != 1 && bp_month.length() != 2 )) {
			ret = false;
		} else if (bp_day == null || ( bp_day.length() != 1 && bp_day.length() != 2 )) {
			ret = false;
		} else {
			if (bp_month.length() == 1) {
				bp_month = "0" + bp_month;
			}
			if (bp_day.length() == 1) {
				bp_day = "0" + bp_day;
			}
			if(Functions.checkDate(bp_year + bp_month + bp_day)) {
				this.birthday = bp_year + bp_month + bp_day;
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * The value is stored whatever its length. Age is recomputed from the first four characters,
	 * as a year, only when the string has exactly 8 characters; otherwise the previous age stays.
	 * A non-numeric year throws after birthday has already been stored.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
		if(birthday != null && birthday.length() == 8) {
			Functions.debuglog("","birthday2="+birthday);
			setAge(DateUtils.getAge(Integer.parseInt(birthday.substring(0,4))));
		}
		Functions.debuglog("","birthday3="+birthday);
	}
	
	private void setAge(int age) {
		this.age = age;
	}
	
	public String getBirthtime() {
		return birthtime;
	}
	/**
	 * Keeps the first four characters and appends "00", so "1230" becomes "123000" and the default
	 * "9999" becomes "999900". Null or shorter input becomes "000000".
	 */
	public void setBirthtime(String birthtime) {
		if(birthtime != null && birthtime.length() >= 4) {
			this.birthtime = birthtime.substring(0,4) + "00";
		} else {
			this.birthtime = "000000";
		}
	}
	public int getBornPref() {
		return this.bornPref;
	}
	public void setBornPref(int bornpref) {
		this.bornPref = bornpref;
	}
	public String getSex() {
		return this.sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public int getNowPref() {
		return nowPref;
	}
	public void setNowPref(int nowpref) {
		this.nowPref = nowpref;
	}
	public int getPersonNo() {
		return person_no;
	}
	public void setPersonNo(int person_no) {
		this.person_no = person_no;
	}
	public boolean isKanjiFlg() {
		return kanji_flg;
	}
	public void setKanjiFlg(boolean kanji_flg) {
		this.kanji_flg = kanji_flg;
	}
	public String getBlood() {
		return this.blood;
	}
	public void setBlood(String blood) {
		this.blood = blood;
	}
	
	/**
	 * "1" to "4" map to A, B, O and AB. Any other code, including the default "0", gives "99".
	 */
	public String getBloodPostCD(){
		return (this.blood.equals("1")?"A":
			this.blood.equals("2")?"B":
			this.blood.equals("3")?"O":
			this.blood.equals("4")?"AB":"99");
	}
}

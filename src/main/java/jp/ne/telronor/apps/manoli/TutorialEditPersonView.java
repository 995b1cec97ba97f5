/*
 * An Activity that edits one saved person's profile. In onCreate it loads the person chosen by the
 * "editPersonNumber" extra, and setLayout fills the form and removes the sections that number does
 * not use. Date, time, place and blood pickers change the in-memory Person. Pressing OK validates
 * the names, pairs the sexes of persons 0 and 1, saves and finishes. Cancel finishes without
 * saving, so picker edits made on this screen are dropped.
 */
package jp.ne.telronor.apps.manoli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Map;

@SuppressLint("NewApi")
public class TutorialEditPersonView extends Activity  implements View.OnClickListener {

	/**
	 * The root container; setLayout removes from it each section whose is* flag is false.
	 */
	private LinearLayout mLinearLayout;
	private EditText ee_sei;
	private EditText ee_mei;
		
	private EditText ee_sei_kana;
	private EditText ee_mei_kana;
	private Button eb_birthday;
	private Button eb_birthtime;
	private Button eb_birthtime_0;
	private Button eb_birth_place;
	private Button eb_here_place;
	private Button eb_blood;
	private Button eb_cansel;
	private Button eb_ok;
	/**
	 * setLayout sets these from mPersonNo. They decide which sections stay on screen, and
	 * isNameKana also decides whether the reading fields are checked on OK.
	 */
	public boolean isName;
	public boolean isNameKana;
	public boolean isBirthDay;
	public boolean isBirthTime;
	public boolean isBirthPlace;
	public boolean isHerePlace;
	public boolean isBlood;
	public boolean isNameKanji;
	public boolean isSex;
	private String mResultData;
	private Map<String,Map<String,String>> mResultJsonValue;
	private String mLayout;
	/**
	 * Parsed from the "editPersonNumber" extra. Person 0 keeps the name, birthday and sex
	 * sections; every other number keeps only the name.
	 */
	int mPersonNo;
	/**
	 * Loaded from saved data in onCreate and changed by the pickers and the sex radio group;
	 * PersonUtils.save writes it only from the OK branch.
	 */
	private Person mPerson;
	private String mY=null;
	/**
	 * This stops a second picker from opening on repeated taps. It is cleared when a time or date
	 * is set, when the cancel button is pressed, when the picker is cancelled by the back key or a
	 * touch outside it, and in onCreate. It is static, so every instance of this screen shares it.
	 */
	private static boolean mDaialogOn = false;
	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;

	
	/**
	 * Index 0 is unknown and the last entry is a cancel label. The chosen index is stored as the
	 * prefecture number, so reordering this array changes what saved numbers mean.
	 */
	private String[] place_items={"不明","北海道","青森県","岩手県","宮城県","秋田県","山形県","福島県","茨城県","栃木県","群馬県","埼玉県","千葉県","東京都","神奈川県","新潟県","富山県","石川県","福井県","山梨県","長野県","岐阜県","静岡県","愛知県","三重県","滋賀県","京都府","大阪府","兵庫県","奈良県","和歌山県","鳥取県","島根県","岡山県","広島県","山口県","徳島県","香川県","愛媛県","高知県","福岡県","佐賀県","長崎県","熊本県","大分県","宮崎県","鹿児島県","沖縄県","キャンセル"};
    /**
     * Same pattern as place_items. The index is stored as a string, for example "A型" at index 1 is
     * stored as "1".
     */
    private String[] blood_items={"不明","A型","B型","O型","AB型","キャンセル"};

    /**
     * Accepts only years from 1900 to the current year; otherwise it shows errorDateAlert and
     * leaves the button and mPerson unchanged. Stores yyyyMMdd with a zero-based month plus one,
     * so 1985, monthOfYear 2, day 7 becomes "19850307".
     */
    DatePickerDialog.OnDateSetListener DateSetListener =
                new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker,
                int year, int monthOfYear, int dayOfMonth) {
        	mDaialogOn = false;
            Functions.debuglog("datePicker","year:"+year+" monthOfYear:"+monthOfYear+" dayOfMonth:"+dayOfMonth );
            Functions.debuglog("DatePicker","year:"+year+" monthOfYear:"+monthOfYear+" dayOfMonth:"+dayOfMonth );
            Calendar cal =  Calendar.getInstance();
            int y = cal.get( Calendar.YEAR );
            if(year>y || year< 1900){
            	Functions.debuglog("error","error");
            	errorDateAlert(y);
            }else{
                eb_birthday.setText(year+" 年"+(monthOfYear+1)+" 月"+dayOfMonth+"日");
                String biirthStr = String.format("%1$04d", year)+String.format("%1$02d", (monthOfYear+1))+String.format("%1$02d", dayOfMonth);
                mPerson.setBirthday(biirthStr);
            }

        }
    };

	/**
	 * Stores HHmm with zero padding, so 9:05 becomes "0905", while the label reads "9時5分" without
	 * padding.
	 */
	TimePickerDialog.OnTimeSetListener TimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mDaialogOn = false;
				Functions.debuglog("TimePicker","hourOfDay:"+hourOfDay+" minute:"+minute );
				eb_birthtime.setText(hourOfDay+"時"+minute+"分");
				String biirthStr = String.format("%1$02d", (hourOfDay))+String.format("%1$02d", (minute));
				mPerson.setBirthtime(biirthStr);
			}
	};
	

	/**
	 * A plain error alert that names the allowed range, with y as the upper bound. Its OK button
	 * only dismisses it.
	 */
	private void errorDateAlert(int y) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("入力エラー");
        ad.setMessage("1900年～"+y+"年の間で入力してください。");
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
		});
        ad.create();
        ad.show();
	}

	/**
	 * requestWindowFeature must run before setContentView, which happens in setLayout; Android
	 * rejects it afterwards. The shared dialog flag is reset here because an earlier instance may
	 * have left it set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDaialogOn = false;
		
		// 呼び出し元の Activity から渡された値の取り出し
		Intent intent = getIntent();
		// Integer.parseInt throws NumberFormatException if the extra is missing or not numeric.
		mPersonNo = Integer.parseInt(intent.getStringExtra("editPersonNumber"));
		mLayout = intent.getStringExtra("layout");
		
		Functions.debuglog("mPersonNo","mPersonNo:"+mPersonNo);
		
		// The Person must be filled from saved data before setLayout reads its getters.
		mPerson = new Person(mPersonNo);
		PersonUtils.setPersonFromSaveData(this, mPerson);
		
		setLayout();
	}
	
	@Override
	public void onClick(View v) {
		// 押されたボタンに応じて表示を変える
		switch(v.getId()){
		case R.id.eb_birthday:
			/**
			 * デイパッカーを設定する
			 */
			if( !mDaialogOn ){
				mDaialogOn = true;
		        Functions.debuglog("birthday",mPerson.getBirthday());
			
		        // The saved birthday must be at least eight digits in yyyyMMdd form. The month is
		        // reduced by one because DatePickerDialog months are zero-based.
		        int y = Integer.parseInt(mPerson.getBirthday().substring(0, 4));
		        int m = Integer.parseInt(mPerson.getBirthday().substring(4, 6));
		        int d = Integer.parseInt(mPerson.getBirthday().substring(6, 8));
		
		        // Up to API 21 it uses the Holo dialog theme, and on newer versions the app's own
		        // dialog theme.
		        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
		        	datePickerDialog = new DatePickerDialog(this,
		        		android.R.style.Theme_Holo_Dialog, DateSetListener,y,m-1,d);
		        }else{
		          	datePickerDialog = new DatePickerDialog(this,
		        		R.style.MyDialogTheme,DateSetListener,y,m-1,d);
		        }
		
		        // Neither the negative button nor a cancel calls onDateSet, so both must clear the
		        // flag here or later taps would never open a picker again.
		        datePickerDialog.setButton(Dialog.BUTTON_NEGATIVE, "キャンセル",
		                	new DialogInterface.OnClickListener() {
		        	 
		                    public void onClick(DialogInterface dialog, int which) {
		                    	 mDaialogOn = false;
		                    }
		                });
		        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        	public void onCancel(DialogInterface dialog) {
		        		mDaialogOn = false;
		        	}
		        });
		        datePickerDialog.setTitle("生年月日を入力してください。");
		        datePickerDialog.show();
			}
	        break;
		case R.id.eb_birthtime:
			/**
			 * タイムピッカーを設定する
			 */
			if( !mDaialogOn ){
				mDaialogOn = true;
		
		        // The saved time is HHmm. A part equal to 99 marks an unknown time, as stored by
		        // the eb_birthtime_0 button, so the picker starts at 0 for that part. The last
		        // argument selects 24-hour mode.
		        int h = Integer.parseInt(mPerson.getBirthtime().substring(0, 2));
		        int min = Integer.parseInt(mPerson.getBirthtime().substring(2, 4));
		        
		        if(h==99){
		            h = 0;
		        }
		        
		        if(min==99){
		            min = 0;
		        }
		
		        timePickerDialog = new TimePickerDialog(this, TimeSetListener, h, min,true);
		        timePickerDialog.setButton(Dialog.BUTTON_NEGATIVE, "キャンセル",
		                	new DialogInterface.OnClickListener() {
		        	 
		                    public void onClick(DialogInterface dialog, int which) {
		                    	 mDaialogOn = false;
		                    }
		           });			
		        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        	public void onCancel(DialogInterface dialog) {
		        		mDaialogOn = false;
		        	}
		        });
		        timePickerDialog.show();
		        
			}
			break;
		// "9999" makes both parts 99, which setLayout shows as 不明 the next time the screen opens.
		case R.id.eb_birthtime_0:
            eb_birthtime.setText("不明");
            mPerson.setBirthtime("9999");
			break;
		case R.id.eb_birth_place:
			placePicker(R.id.eb_birth_place);
			break;
		case R.id.eb_here_place:
			placePicker(R.id.eb_here_place);
			break;	
		case R.id.eb_blood:
			bloodPicker();
			Functions.debuglog("blood","picker");
			break;
		// Leaves without saving, so changes made to mPerson on this screen are lost.
		case R.id.eb_cansel:
			finish();
	        break;
		// Each failing check overwrites errorMsg, so the last failing check sets the message. For
		// the names the empty check comes last: an empty surname also fails the hiragana pattern,
		// but the message shown is "お名前を入力してください".
		case R.id.eb_ok:
			String errorMsg=null;
	        
	        // Readings are checked only when isNameKana is set. They allow at most 10 characters
	        // and only the Hiragana block U+3040 to U+309F. They are copied into mPerson only if
	        // no error has been found so far.
	        if(isNameKana){
	        	String seiStr = ee_sei_kana.getText().toString();
	    		String meiStr = ee_mei_kana.getText().toString();
	    		int maxlengt = 10;
	        	if(seiStr.length()==0 || meiStr.length()==0){
	        		errorMsg = "読み仮名を入力してください";
	        	}
	    		if(!seiStr.matches("^[\\u3040-\\u309F]+$")){
	    			errorMsg = "読み仮名はひらがなで入力してください";
	    		}
	    		if(!meiStr.matches("^[\\u3040-\\u309F]+$")){
	    			errorMsg = "読み仮名はひらがなで入力してください";
	    		}
	    		if(seiStr.length()>maxlengt){
	    			errorMsg = "せいの文字数がオーバーしています";
	    		}
	    		if(meiStr.length()>maxlengt){
	    			errorMsg = "めいの文字数がオーバーしています";
	    		}
				if(errorMsg==null){
		    		mPerson.setSurnameKana(seiStr);
		    		mPerson.setGivennameKana(meiStr);
				}
	        }
        		
        	String seiStr = ee_sei.getText().toString();
    		String meiStr = ee_mei.getText().toString();
    		// Names allow at most 8 characters and only hiragana; katakana or kanji fail the
    		// pattern.
    		int maxlengt = 8;
    		if(seiStr.length()>maxlengt){
    			errorMsg = "姓の文字数がオーバーしています";
    		}
    		if(meiStr.length()>maxlengt){
    			errorMsg = "名の文字数がオーバーしています";
    		}
    		if(!seiStr.matches("^[\\u3040-\\u309F]+$")){
    			errorMsg = "お名前はひらがなで入力してください";
    		}
    		if(!meiStr.matches("^[\\u3040-\\u309F]+$")){
    			errorMsg = "お名前はひらがなで入力してください";
    		}
        	if(seiStr.length()==0 || meiStr.length()==0){
        		errorMsg = "お名前を入力してください";
        	}
			// The break leaves the switch, so the screen stays open after the alert.
			if(errorMsg!=null){
				Functions.alertDialog(this, errorMsg, null);
				break;
			}
    		mPerson.setSurname(seiStr);
    		mPerson.setGivenname(meiStr);
			// For person 1, this person's sex becomes the opposite of person 0's saved sex, and
			// any value other than "m" on person 0 gives "m". For any other number, person 1 is
			// reloaded, given the opposite of this person's sex and saved before this person.
			if(mPersonNo==1){
				Person person0 = new Person(0);
				PersonUtils.setPersonFromSaveData(this, person0);
				if( person0.getSex().equals("m") ){
					mPerson.setSex("f");
				}else{
					mPerson.setSex("m");
				}
			}else{
				Person person1 = new Person(1);
				PersonUtils.setPersonFromSaveData(this, person1);
				if( mPerson.getSex().equals("m") ){
					person1.setSex("f");
				}else{
					person1.setSex("m");
				}
				
				save(person1);
			}
			
			save(mPerson);
			finish();
			break;			
		}       
	}

	/**
	 * Touches that no child view handles hide the soft keyboard. Returning true marks the event as
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		Functions.debuglog("TouchEvent","X:"+event.getX()+",Y:"+event.getY());
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		return true;
	}
	
	private void setLayout() {
		// Keeps the keyboard closed when the form opens, even though the name fields are filled
		// in.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.tutorial_edit_person1);
		mLinearLayout = (LinearLayout)findViewById(R.id.el_main);
		
		eb_birthday = (Button)findViewById(R.id.eb_birthday);
		eb_birthday.setOnClickListener(this);
		
		eb_birthtime = (Button)findViewById(R.id.eb_birthtime);
		eb_birthtime.setOnClickListener(this);

		eb_birthtime_0 = (Button)findViewById(R.id.eb_birthtime_0);
		eb_birthtime_0.setOnClickListener(this);

		eb_birth_place = (Button)findViewById(R.id.eb_birth_place);
		eb_birth_place.setOnClickListener(this);

		eb_here_place = (Button)findViewById(R.id.eb_here_place);
		eb_here_place.setOnClickListener(this);
		
		eb_blood = (Button)findViewById(R.id.eb_blood);
	    eb_blood.setOnClickListener(this);

		eb_ok = (Button)findViewById(R.id.eb_ok);
		eb_ok.setOnClickListener(this);

		eb_cansel = (Button)findViewById(R.id.eb_cansel);
		eb_cansel.setOnClickListener(this);
		    
        ee_sei = (EditText)findViewById(R.id.ee_sei);
    	ee_sei.setText(mPerson.getSurname());
    	ee_sei.clearFocus();
    	
    	ee_mei = (EditText)findViewById(R.id.ee_mei);
        ee_mei.setText(mPerson.getGivenname());
    	ee_mei.clearFocus();
        
    	ee_sei_kana = (EditText)findViewById(R.id.ee_sei_kana);
    	ee_sei_kana.setText(mPerson.getSurnameKana());
    	ee_sei_kana.clearFocus();
    	
    	ee_mei_kana = (EditText)findViewById(R.id.ee_mei_kana);
    	ee_mei_kana.setText(mPerson.getGivennameKana());
    	ee_mei_kana.clearFocus();
    	
        // The label uses the parsed numbers, so "19850307" is shown as "1985 年3 月7日".
        int y = Integer.parseInt(mPerson.getBirthday().substring(0, 4));
        int m = Integer.parseInt(mPerson.getBirthday().substring(4, 6));
        int d = Integer.parseInt(mPerson.getBirthday().substring(6, 8));

        eb_birthday = (Button)findViewById(R.id.eb_birthday);
        eb_birthday.setText(y+" 年"+m+" 月"+d+"日");
        
    	int h = Integer.parseInt(mPerson.getBirthtime().substring(0, 2));
		int min = Integer.parseInt(mPerson.getBirthtime().substring(2, 4));
		eb_birthtime = (Button)findViewById(R.id.eb_birthtime);
		// If either the hour or the minute is 99, the whole time is shown as unknown.
		if(h==99 || min==99){
            eb_birthtime.setText("不明");
		}else{
        	eb_birthtime.setText(h+"時"+min+"分");
		}
		
    	eb_birth_place = (Button)findViewById(R.id.eb_birth_place);
		// 99 marks an unknown prefecture; any other value indexes place_items directly.
		int birthPlaceNum = mPerson.getBornPref();
		Functions.debuglog("eb_birth_place","birthPlaceNum:"+birthPlaceNum);
		if(birthPlaceNum == 99){
			eb_birth_place.setText("不明");
		}else{
			eb_birth_place.setText(placeFromNumber(birthPlaceNum));
		}
		
		eb_here_place = (Button)findViewById(R.id.eb_here_place);
		int nowPlaceNum = mPerson.getNowPref();
		if(nowPlaceNum == 99){
			eb_here_place.setText("不明");
		}else{
			eb_here_place.setText(placeFromNumber(nowPlaceNum));
		}

		eb_blood = (Button)findViewById(R.id.eb_blood);
		// Blood is saved as a digit string, and 9 marks unknown. A value that is not numeric makes
		// parseInt throw.
		int blood_num=Integer.parseInt(mPerson.getBlood());
		if(blood_num==9){
            eb_blood.setText("不明");
		}else{
			eb_blood.setText(bloodFromNumber(blood_num));
		}

		RadioGroup sex_radioGroup = (RadioGroup)findViewById(R.id.er_sex);
		// Any value other than "m" selects the female button. check() runs before the listener is
		// attached, so this initial selection does not call setSex.
		if(mPerson.getSex().equals("m")){
			sex_radioGroup.check(R.id.er_m);
		}else{
			sex_radioGroup.check(R.id.er_f);
		}
	    // The new sex is taken from the button label: "男性" gives "m" and any other label gives
	    // "f".
	    sex_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // checkedIdからチェックされたRadioButtonを取得
	            RadioButton radioButton = (RadioButton) findViewById(checkedId);
	            Functions.debuglog("onCheckedChanged:",""+radioButton.getText());
	            String strSex=null;
	            if( radioButton.getText().toString().equals("男性") ){
	            	strSex="m";
	        	}else{
	        		strSex="f";
	        	}
	    		mPerson.setSex(strSex);
	        }
	     });
		
	     // Both branches keep isName true and leave the reading, time, place and blood sections
	     // off; only person 0 also keeps the birthday and sex sections.
	     if(mPersonNo==0){
				isName = true;
				isNameKana = false;
				isBirthDay = true;
				isBirthTime = false;
				isBirthPlace = false;
				isHerePlace = false;
				isBlood = false;
				isSex = true;
	     }else{
				isName = true;
				isNameKana = false;
				isBirthDay = false;
				isBirthTime = false;
				isBirthPlace = false;
				isHerePlace = false;
				isBlood =false;
				isSex = false;
	     }
	     
	     // Removing a section takes it off the screen, but its widgets stay bound to the fields
	     // found above.
	     if(!isName) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_name);
	    	 mLinearLayout.removeView(edit);
	     }
	     if(!isNameKana) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_name_kana);
	    	 mLinearLayout.removeView(edit);
	     }
	     if(!isBirthDay) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_birthday);
	    	 mLinearLayout.removeView(edit);
	     }
	     if(!isBirthTime) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_birthtime);
	    	 mLinearLayout.removeView(edit);
	     }
	     if(!isBirthPlace) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_birth_place);
	    	 mLinearLayout.removeView(edit);
	     }
	     if(!isHerePlace) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_here_place);
	    	 mLinearLayout.removeView(edit);
	     }
	     if(!isBlood) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_blood);
	    	 mLinearLayout.removeView(edit);
	     }
	     if(!isSex) {
	    	 
	    	 LinearLayout edit = (LinearLayout)findViewById(R.id.el_sex);
	    	 mLinearLayout.removeView(edit);
	     }
	}

	
    /**
     * Writes the given Person through PersonUtils. The OK branch is the only caller.
     */
    private void save(Person person) {
    	Functions.debuglog("save","save");

    	PersonUtils.save(this, person);
    }

    /**
     * Both cases show the same list and differ only in title and setter. The chosen index is
     * stored as is, so tapping "東京都" stores 13. The cancel entry changes nothing, and the list
     * closes on any tap.
     */
    private void placePicker(final int viewId) {
    	
    	String typeString="不明";
    	
    	switch(viewId){
    	case R.id.eb_birth_place:
    		typeString="出生地";
    		new AlertDialog.Builder(this)
		    	.setTitle(typeString)
		    	.setItems(place_items, new DialogInterface.OnClickListener() {

		    		public void onClick(DialogInterface dialog, int which) {
		                  Functions.debuglog("place","place"+which);
		                  if(place_items[which].equals("キャンセル")){
		                  }else{
		                	  mPerson.setBornPref(which);
		                	  eb_birth_place.setText(place_items[which]);
		                  }
    				}
		    }).show();
    		break;
    	case R.id.eb_here_place:
    		typeString="現在地";
    		new AlertDialog.Builder(this)
		    	.setTitle(typeString)
		    	.setItems(place_items, new DialogInterface.OnClickListener() {

		    		public void onClick(DialogInterface dialog, int which) {
		                  Functions.debuglog("place","place"+which);
		                  if(place_items[which].equals("キャンセル")){
		                  }else{
		                	  mPerson.setNowPref(which);
		                	  eb_here_place.setText(place_items[which]);
		                  }
    				}
		    }).show();
    		break;
    	}
    }
    
    /**
     * Works like placePicker but stores the index as a string through setBlood.
     */
    private void bloodPicker() {

		new AlertDialog.Builder(this)
	    	.setTitle("血液型")
	    	.setItems(blood_items, new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int which) {
	                  Functions.debuglog("blood","blood"+which);
	                  if(blood_items[which].equals("キャンセル")){
	                  }else{
	                	  mPerson.setBlood(""+which);
	                	  eb_blood.setText(blood_items[which]);
	                  }
    		}
    }).show();
	}
	
    /**
     * Maps 99 to index 0 (不明). Numbers outside 0 to 48 throw ArrayIndexOutOfBoundsException.
     */
    private String placeFromNumber(int num) {
    	
    	if(num==99){
    		num=0;
    	}
    	return place_items[num];
    }
    
    /**
     * Maps 99 to index 0. Numbers outside 0 to 5 throw ArrayIndexOutOfBoundsException.
     */
    private String bloodFromNumber(int num) {
    	
    	if(num==99){
    		num=0;
    	}
    	return blood_items[num];
    }

}

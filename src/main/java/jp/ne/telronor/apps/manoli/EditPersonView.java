/*
 * An Android screen that edits one saved Person profile, chosen by the number passed in the
 * launching Intent. onCreate loads that Person from saved data, then setLayout fills the form from
 * it and removes the rows not used for that profile number. The date, time, place, blood and sex
 * controls change the in-memory Person directly. Only the OK button validates the typed names,
 * pairs the sexes of profiles 0 and 1, saves through PersonUtils and closes the screen. Cancel
 * closes without saving.
 */
package jp.ne.telronor.apps.manoli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

@SuppressLint("NewApi") public class EditPersonView extends Activity implements View.OnClickListener{
	
	/**
	 * Profile number from the Intent; 0 gets the "あなた" header with name, birthday and sex rows,
	 * and any other value gets the "あの人" header with the name row only.
	 */
	int mPersonNo;
	private String mY	 		= null;
	private String mLayout;
	private EditText ee_sei;
	private EditText ee_mei;
	private EditText ee_sei_kana;
	private EditText ee_mei_kana;
	/**
	 * Working copy loaded in onCreate. Every control writes to it, but it is only persisted on a
	 * successful OK.
	 */
	private Person mPerson;
	/**
	 * Static guard so a second tap cannot open another date or time picker while one is up. It is
	 * cleared on set, on the cancel button, when the picker is cancelled (back key, outside touch)
	 * and in onCreate. Because it is static, it is shared by every instance of this screen.
	 */
	private static boolean mDaialogOn	 	= false;
	private Button eb_birthday;
	private Button eb_birthtime;
	private Button eb_birthtime_0;
	private Button eb_birth_place;
	private Button eb_here_place;
	private Button eb_blood;
	private Button eb_ok;
	private Button eb_cansel;
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private LinearLayout linearLayout;

	/**
	 * Row visibility flags filled in setLayout. A false flag removes that row from el_main, and
	 * isNameKana also decides whether kana validation runs on OK.
	 */
	public boolean isName;
	public boolean isNameKana;
	public boolean isBirthDay;
	public boolean isBirthTime;
	public boolean isBirthPlace;
	public boolean isHerePlace;
	public boolean isBlood;
	public boolean isSex;

	/**
	 * The list index is the prefecture number stored in the Person: 0 is 不明, 1 to 47 are the
	 * prefectures, and the last entry, 48, is the cancel choice, which the pickers ignore.
	 */
	private String[] place_items = { "不明", "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県","栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県",
									 "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県", "愛知県","三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県", "鳥取県",
									 "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県","高知県", "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県",
									 "沖縄県","キャンセル" };

	/**
	 * The index is the blood code stored as a string: 0 is 不明, 1 to 4 are the types, and 5 is the
	 * cancel choice.
	 */
	private String[] blood_items = { "不明", "A型", "B型", "O型", "AB型","キャンセル"};

	/**
	 * Accepts only years from 1900 up to the current calendar year. Any other year shows
	 * errorDateAlert and leaves the stored birthday unchanged.
	 */
	DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        	mDaialogOn = false;
        	Functions.debuglog("datePicker", "year:"+year+ " monthOfYear:"+monthOfYear+" dayOfMonth:"+dayOfMonth);
        	Functions.debuglog("DatePicker","year:"+year+ " monthOfYear:"+monthOfYear+" dayOfMonth:"+dayOfMonth);
			//現在の年月日を取得
			Calendar now = Calendar.getInstance();
			int y = now.get(Calendar.YEAR);

			if(year <= y && year >= 1900) {
				
	        	eb_birthday.setText(year+" 年" + (monthOfYear+1) + " 月" + dayOfMonth + "日");	
	        	
	        	// Stores yyyyMMdd with the zero-based picker month turned into a 1-based month.
	        	// Example: 2 March 1985 arrives as (1985, 2, 2) and becomes "19850302".
	        	String biirthStr = String.format("%1$04d", year) + String.format("%1$02d", (monthOfYear+1)) + String.format("%1$02d", dayOfMonth);
	        	mPerson.setBirthday(biirthStr);
	        	
			}
			else {
		        Functions.debuglog("error", "error");	 
				errorDateAlert(y);
			}
			
        }
    };
	
    /**
     * Stores HHmm with zero padding, while the button shows unpadded numbers. Example: 9:05 is
     * stored as "0905" and shown as "9時5分".
     */
    TimePickerDialog.OnTimeSetListener TimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	mDaialogOn = false;
        	Functions.debuglog("TimePicker", "hourOfDay:" + hourOfDay + " minute:" + minute);
        	eb_birthtime.setText(hourOfDay+"時" + minute + "分");
			String biirthStr = String.format("%1$02d", hourOfDay) + String.format("%1$02d", minute);
			mPerson.setBirthtime(biirthStr);
		}
    };

	/**
	 * The Intent must carry "editPersonNumber" as a decimal string, or parseInt throws. mPerson
	 * must be loaded before setLayout, because setLayout reads every field from it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The guard is static, so a value left true by an earlier instance would otherwise block
		// both pickers here.
		mDaialogOn = false;
		Intent intent = getIntent();
		mPersonNo = Integer.parseInt(intent.getStringExtra("editPersonNumber"));
		mLayout = intent.getStringExtra("layout");
		Functions.debuglog("mPersonNo","mPersonNo:" + mPersonNo);
		mPerson = new Person(mPersonNo);
		PersonUtils.setPersonFromSaveData(this, mPerson);
		setLayout();
		
	}
	
	/**
	 * Handles every button on the form. Only eb_ok saves, and only after the names pass
	 * validation.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
        	case R.id.eb_birthday:
        		if(!mDaialogOn) {
            		mDaialogOn = true;
        	        Functions.debuglog("birthday", mPerson.getBirthday());
        	        // The stored birthday must hold at least eight digits in yyyyMMdd form, or
        	        // substring or parseInt throws while the guard is already set.
        	        int year     = Integer.parseInt(mPerson.getBirthday().substring(0, 4));
        	        int monthOfYear  = Integer.parseInt(mPerson.getBirthday().substring(4, 6));
        	        int dayOfMonth   = Integer.parseInt(mPerson.getBirthday().substring(6, 8));
        	        // DatePickerDialog counts months from zero, so stored month 3 opens the picker
        	        // on March.
        	        monthOfYear = monthOfYear -1;
        	        
        	        // API 21 and below use the Holo dialog theme, and newer versions use the app's
        	        // own dialog theme.
        	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
        	        	datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, DateSetListener, year, monthOfYear,dayOfMonth);

        	        } else {
        	        	datePickerDialog = new DatePickerDialog(this,R.style.MyDialogTheme,DateSetListener, year, monthOfYear,dayOfMonth);
        	        }
        	        
        	        // The negative button and the cancel listener both clear the guard. Without
        	        // them, a dismissed picker would leave mDaialogOn true and block both pickers
        	        // until onCreate runs again.
        	        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int which) {
                			mDaialogOn = false;
                    	}
                	});
        	        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	        	@Override
        	        	public void onCancel(DialogInterface dialog) {
        	        		mDaialogOn = false;
        	        	}
        	        });
        	        datePickerDialog.setTitle("生年月日を入力してください。");
        	        datePickerDialog.show();
	        	}
		        break;
        	case R.id.eb_birthtime:
        		if(!mDaialogOn) {
               		mDaialogOn = true;
        	        // The stored time is HHmm, and 99 in either part means unknown. Unknown parts
        	        // open the picker at zero, so "9999" opens at 0:00.
        	        int hourOfDay  = Integer.parseInt(mPerson.getBirthtime().substring(0, 2));
        	        int minute  = Integer.parseInt(mPerson.getBirthtime().substring(2, 4));

        	        if(hourOfDay == 99){
        	        	hourOfDay = 0;
        	        }

        	        if(minute == 99){
        	        	minute = 0;
        	        }
        	        timePickerDialog = new TimePickerDialog(this,TimeSetListener,hourOfDay,minute,true);
        	        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int which) {
                			mDaialogOn = false;
                    	}	
                	});
        	        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	        	@Override
        	        	public void onCancel(DialogInterface dialog) {
        	        		mDaialogOn = false;
        	        	}
        	        });
        	        
        	        timePickerDialog.show();
        	        
        	    }
        		break;
        	// Marks the birth time unknown with the "9999" code, which setLayout later shows as
        	// 不明.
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
        		Functions.debuglog("blood", "picker");
        		break;
        	case R.id.eb_ok:
        		// One message is shared by the kana and name checks. Later failing checks
        		// overwrite earlier ones, so only the last failure is shown. A kana error that no
        		// name check overwrites still blocks saving.
        		String errorMsg = null;
        		if(isNameKana) {
            		String seiStr = ee_sei_kana.getText().toString();
        			String meiStr = ee_mei_kana.getText().toString();
        			int maxlengt = 10;

        			if(seiStr.length() == 0 || meiStr.length() == 0) {
        				errorMsg = "読み仮名を入力してください";
        			}
        			// The range U+3040 to U+309F is the Unicode Hiragana block. An empty string
        			// also fails this check, so an empty field ends with the hiragana message
        			// here.
        			if(!seiStr.matches("^[\\u3040-\\u309F]+$")) {
        				errorMsg = "読み仮名はひらがなで入力してください";
        			}
        			if(!meiStr.matches("^[\\u3040-\\u309F]+$")) {
        				errorMsg = "読み仮名はひらがなで入力してください";
        			}
        			if(seiStr.length() > maxlengt) {
        				errorMsg = "せいの文字数がオーバーしています";	
        			}
        			if(meiStr.length() > maxlengt) {
        				errorMsg = "めいの文字数がオーバーしています";	
        			}
        			if(errorMsg == null) {
            			// Kana is copied into mPerson only when no kana check failed, even if the
            			// name checks fail afterwards.
            			mPerson.setSurnameKana(seiStr);
            			mPerson.setGivennameKana(meiStr);
        			}
        		}
        		
        		String seiStr = ee_sei.getText().toString();
    			String meiStr = ee_mei.getText().toString();
    			// Name must be 1 to 8 hiragana characters. The regex rules run after the length
    			// rules, so their message wins over the length messages; the empty check runs last.
    			int maxlengt = 8;
    			
    			if(seiStr.length() > maxlengt) {
    				errorMsg = "姓の文字数がオーバーしています";	
    			}
    			if(meiStr.length() > maxlengt) {
    				errorMsg = "名の文字数がオーバーしています";	
    			}
    			if(!seiStr.matches("^[\\u3040-\\u309F]+$")) {
    				errorMsg = "お名前はひらがなで入力してください";
    			}
    			if(!meiStr.matches("^[\\u3040-\\u309F]+$")) {
    				errorMsg = "お名前はひらがなで入力してください";
    			}
    			if(seiStr.length() == 0 || meiStr.length() == 0) {
    				errorMsg = "お名前を入力してください";
    			}
    			// On any error the alert is shown and the screen stays open. The kana fields may
    			// already have been written to mPerson, but nothing has been saved yet.
    			if(errorMsg != null) {
    				Functions.alertDialog(this, errorMsg, null);
    			}
    			else {
    				mPerson.setSurname(seiStr);
    				mPerson.setGivenname(meiStr);
    			
    				// Profiles 0 and 1 are kept opposite in sex. Editing profile 1 sets its sex
    				// opposite to profile 0's saved sex. Editing any other number loads profile 1,
    				// sets it opposite to mPerson's sex and saves it. Example: profile 0 saved as
    				// "m" makes profile 1 "f".
    				if(mPersonNo == 1) {
            			Person person = new Person(0);
            			PersonUtils.setPersonFromSaveData(this, person);
            			if(person.getSex().equals("m")) {
            				mPerson.setSex("f");
            			}
            			else {
            				mPerson.setSex("m");
            			}
    				}
    				else {
    					Person person = new Person(1);
            			PersonUtils.setPersonFromSaveData(this, person);
            			// Any sex value other than "m" gives the partner "m".
            			if(mPerson.getSex().equals("m")) {
            				person.setSex("f");
            			}
            			else {
            				person.setSex("m");
            			}
            			save(person);
    				}
	        		save(mPerson);
	        		// Writes the integer 1 under "daily_person_reset" after both saves and before
	        		// the screen closes.
	        		PreferenceUtils.saveInt(this, "daily_person_reset", 1);
    				finish();
    			}
        		break;
        	case R.id.eb_cansel:
        		// Closes without saving, so picker changes held only in mPerson are dropped.
        		finish();
        		break;
		}
	}

	/**
	 * Receives touches that no child view handled, such as taps on empty space, and hides the soft
	 * keyboard. Returning true marks the touch as consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Functions.debuglog("TouchEvent", "X:" + event.getX() + ",Y:"+ event.getY());
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		return true;
	}
	
	/**
	 * Reports the accepted year range, for example 1900年～2024年 when y is 2024. OK only dismisses
	 * the alert, and the birthday button keeps its previous text.
	 */
	private void errorDateAlert(int y) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("入力エラー");
		ad.setMessage("1900年～" + y + "年の間で入力してください。");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.create();
		ad.show();
	}
	
	/**
	 * Called once from onCreate after mPerson is loaded. It binds the buttons, copies every Person
	 * field into the form, then removes the rows this profile number does not use.
	 */
	@SuppressLint("NewApi") private void setLayout() {
		
 		// Keeps the keyboard hidden when the screen opens, and the clearFocus calls below stop any
 		// text field from starting focused.
 		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.edit_person1);
		
		linearLayout = (LinearLayout)findViewById(R.id.el_main);
		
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
        
        // 誕生日
        int year    = Integer.parseInt(mPerson.getBirthday().substring(0, 4));
        int monthOfYear = Integer.parseInt(mPerson.getBirthday().substring(4, 6));
        int dayOfMonth  = Integer.parseInt(mPerson.getBirthday().substring(6, 8));
        eb_birthday = (Button)findViewById(R.id.eb_birthday);
        // The stored month is already 1-based, so it is shown without adjustment. For example,
        // "19850302" is shown as "1985 年3 月2日".
        eb_birthday.setText(year+" 年" + monthOfYear + " 月" + dayOfMonth + "日");	
        
        // 時間
        int hourOfDay   = Integer.parseInt(mPerson.getBirthtime().substring(0, 2));
        int minute  = Integer.parseInt(mPerson.getBirthtime().substring(2, 4));

        eb_birthtime = (Button)findViewById(R.id.eb_birthtime);
        // If either part is 99 the whole time shows 不明. This matches the "9999" written by the
        // unknown button.
        if(hourOfDay == 99 || minute == 99){
        		eb_birthtime.setText("不明");	
        } else {
        		eb_birthtime.setText(hourOfDay+"時" + minute + "分");
        }

        eb_birth_place = (Button)findViewById(R.id.eb_birth_place);
        int birthPlaceNum = mPerson.getBornPref();
        
        Functions.debuglog("eb_birth_place", "birthPlaceNum:" + birthPlaceNum);
        
        // Prefecture 99 is shown as 不明. Other values index place_items directly, so they must fall
        // between 0 and 48.
        if(birthPlaceNum == 99){
        	eb_birth_place.setText("不明");
        } else {
        	eb_birth_place.setText(placeFromNumber(birthPlaceNum));
        }

        eb_here_place = (Button)findViewById(R.id.eb_here_place);
        int nowPlaceNum = mPerson.getNowPref();

        if(nowPlaceNum == 99){
        	eb_here_place.setText("不明");
        } else {
        	eb_here_place.setText(placeFromNumber(nowPlaceNum));
        }
        
        eb_blood = (Button)findViewById(R.id.eb_blood);
        
        // The blood code is stored as a numeric string. 9 is shown as 不明, and other values index
        // blood_items, so they must fall between 0 and 5.
        int blood_num = Integer.parseInt(mPerson.getBlood());
        if(blood_num==9){
	       	eb_blood.setText("不明");
        } else {
	       	eb_blood.setText(bloodFromNumber(blood_num));
	    }
        
        RadioGroup sex_radioGroup = (RadioGroup) findViewById(R.id.er_sex);

        // Any value other than "m" checks the female button.
        if(mPerson.getSex().equals("m")) {
            sex_radioGroup.check(R.id.er_m);
        }
        else {
            sex_radioGroup.check(R.id.er_f);
        }
        
        // Sex is taken from the label of the checked button rather than its id. Only the label
        // "男性" gives "m", and every other label gives "f".
        sex_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton)findViewById(checkedId);
                Functions.debuglog("onCheckedChanged:", "" + radioButton.getText());
                String sexString;
                if(radioButton.getText().toString().equals("男性")) sexString = "m"; else sexString = "f";
            	mPerson.setSex(sexString);
            }
         });
        
        TextView headerTextView = (TextView)findViewById(R.id.header_text);
        ImageView imageView = (ImageView)findViewById(R.id.img_edit_header);
        LinearLayout ll = (LinearLayout)findViewById(R.id.layout_person);
        
        // Profile 0 keeps the name, birthday and sex rows. Every other number keeps only the name
        // row.
        if(mPersonNo == 0) {
    		isName = true;
    		isNameKana = false;
    		isBirthDay = true;
    		isBirthTime = false;
    		isBirthPlace = false;
    		isHerePlace = false;
    		isBlood = false;
    		isSex = true;
    		headerTextView.setText("あなたのプロフィール");

            ll.setBackgroundResource( R.drawable.title_input_header_anata_2x);

        }
        else {
    		isName = true;
    		isNameKana = false;
    		isBirthDay = false;
    		isBirthTime = false;
    		isBirthPlace = false;
    		isHerePlace = false;
    		isBlood = false;
    		isSex = false;
     		headerTextView.setText("あの人のプロフィール");

            ll.setBackgroundResource( R.drawable.title_input_header_anohito_2x);
        }
       
        // Rows are removed from el_main rather than hidden, so later findViewById calls for their
        // children return null.
        if(!isName) {
        	LinearLayout ll_name = (LinearLayout)findViewById(R.id.el_name);
        	linearLayout.removeView(ll_name);
        }
        if(!isNameKana) {
        	LinearLayout ll_name_kana = (LinearLayout)findViewById(R.id.el_name_kana);
        	linearLayout.removeView(ll_name_kana);
        }
        if(!isBirthDay) {
        	LinearLayout ll_birthday = (LinearLayout)findViewById(R.id.el_birthday);
        	linearLayout.removeView(ll_birthday);
        }
        if(!isBirthTime) {
        	LinearLayout ll_birthtime = (LinearLayout)findViewById(R.id.el_birthtime);
        	linearLayout.removeView(ll_birthtime);
        }
        if(!isBirthPlace) {
        	LinearLayout ll_birth_place = (LinearLayout)findViewById(R.id.el_birth_place);
        	linearLayout.removeView(ll_birth_place);

        }
        if(!isHerePlace) {
        	LinearLayout ll_here_place = (LinearLayout)findViewById(R.id.el_here_place);
        	linearLayout.removeView(ll_here_place);
        }
        if(!isBlood) {
        	LinearLayout ll_blood = (LinearLayout)findViewById(R.id.el_blood);
        	linearLayout.removeView(ll_blood);
        }
        if(!isSex) {
        	LinearLayout ll_sex = (LinearLayout)findViewById(R.id.el_sex);
        	linearLayout.removeView(ll_sex);
        }
	}
		
	/**
	 * Every save on this screen goes through this method; OK may call it twice, once for the
	 * partner and once for mPerson.
	 */
	private void save(Person person) {
		Functions.debuglog("save", "save");
		PersonUtils.save(this, person);
	}
	
	/**
	 * Opens a list of place_items for the birth place or the current place. The tapped index is
	 * stored as the prefecture number, and an id other than those two buttons shows nothing.
	 */
	private void placePicker(int viewId) {
		String typeString = null;
		switch(viewId) {
		case R.id.eb_birth_place:
			typeString = "出生地";
			new AlertDialog.Builder(this).setTitle(typeString)
	        .setItems(place_items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	Functions.debuglog("place", "place" + which);
		            	// The cancel entry is recognised by its label, so it changes nothing.
		            	// Choosing 不明 stores 0.
		            	if(!place_items[which].equals("キャンセル")) {
		            		mPerson.setBornPref(which);
		            		eb_birth_place.setText(place_items[which]);
		            	}
		            }
	        })
	        .show();
			break;
		case R.id.eb_here_place:
			typeString = "現在地";
			new AlertDialog.Builder(this).setTitle(typeString)
	        .setItems(place_items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	Functions.debuglog("place", "place" + which);
		            	if(!place_items[which].equals("キャンセル")) {
		            		mPerson.setNowPref(which);
		            		eb_here_place.setText(place_items[which]);
		            	}
		            }
	        })
	        .show();
		    break;
		}
	}
	
	/**
	 * The tapped index becomes the blood code string; for example, O型 at index 3 is stored as "3".
	 * The cancel entry at index 5 is skipped.
	 */
	private void bloodPicker() {

			new AlertDialog.Builder(this).setTitle("血液型")
	        .setItems(blood_items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	Functions.debuglog("blood", "blood" + which);
		            	if(!blood_items[which].equals("キャンセル")) {
		            		mPerson.setBlood(which + "");
		            		eb_blood.setText(blood_items[which]);
		            	}
		            }
	        })
	        .show();
	}
	
	/**
	 * Maps the unknown code 99 to index 0, which is 不明. Every other number is used directly as the
	 * array index.
	 */
	private String placeFromNumber(int num) {
		if(num == 99) num = 0;
		return place_items[num];
	}
	
	/**
	 * Maps code 99 to index 0, 不明, like placeFromNumber. Other codes index blood_items directly,
	 * so 0 to 5 are the only values that can be read.
	 */
	private String bloodFromNumber(int num) {
		if(num == 99) {
			num = 0;
		}
		return blood_items[num];
	}
	
}

/*
 * Builds the Android row views for a result screen from string maps keyed "SUBTITLE", "VALUE",
 * "MSG", "MENU_ID" and similar, and fetches a second result when a "continue" button is tapped.
 * Each getLayoutType and getPreviewLayoutType method inflates one row layout and fills it; the
 * value helpers (getValueLayout, getPreviewValueLayout, the calendar builders and the mask and
 * display helpers) turn the raw VALUE string into a percent, a date, a yes/no image or text. The
 * Type21 and Type22 click listeners and the static handlerFree share static fields: a listener
 * sets mButtonOnFlag, mContext and MenuID, then starts a request whose reply reaches handlerFree.
 * handlerFree reads those fields to open the next screen, then clears the flag.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * All members are static, so every row built here shares the same four static fields; only one
 * result request can be in flight across all rows and screens at a time.
 */
public class ResultLayoutUtils {
	/**
	 * Guards against duplicate requests: a click listener sets it to true before sending and
	 * ignores clicks while it stays true; handlerFree, or the branch that opens the input screen,
	 * sets it back to false.
	 */
	private static Boolean mButtonOnFlag = false;
	/**
	 * Holds the last "RESPONSE" string that handlerFree read, just before it is forwarded as the
	 * "menu_result_data" extra.
	 */
	private static String mResultData;
	/**
	 * Context stored by the last click so handlerFree, which runs later, can start the next
	 * activity; it is cast to Activity, so callers of getLayoutType21 and getLayoutType22 must
	 * pass an Activity.
	 */
	private static Context mContext;
	/**
	 * Menu id taken from the clicked row's "MENU_ID"; handlerFree sends it as both "menu_key" and
	 * "free_direct_pay".
	 */
	private static String MenuID;

	/**
	 * Builds the plain result row: the subtitle text, a value view from getValueLayout and the
	 * full message with every "--CUT--" marker removed. menuJson and requestCode are not read
	 * here.
	 */
	public static View getLayoutTypeNormal(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_normal, null);
		// Set value layout
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		// The layout may lack layout_value, so each use of valueArea is null-checked; clearing it
		// first keeps only the single value view added below.
		if (valueArea != null) {
			valueArea.removeAllViews();
		}

		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));
		 
		String value = subtitleJson.get("VALUE");
		View v = getValueLayout(context, value);
		// getValueLayout returns null for a null or empty VALUE, and then the value area is left
		// empty.
		if (v != null && valueArea != null) {
			valueArea.addView(v);
		} 
		
		// Set message
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		// replace() removes every "--CUT--", so "ab--CUT--cd" shows as "abcd"; a message that is
		// empty or held only markers hides the view. A missing "MSG" key makes get() return null
		// and replace() throw.
		String msg = subtitleJson.get("MSG").replace("--CUT--","");
		if (msg.length() > 0) {
			textMsg.setText(msg);
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		return subtitleView;
		
	}

	/**
	 * Same as getLayoutTypeNormal but with the row_subtitle_free1 layout and no subtitle text.
	 */
	public static View getLayoutTypeFree1(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_free1, null);
		// Set value layout
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		if (valueArea != null) {
			valueArea.removeAllViews();
		}
		 
		String value = subtitleJson.get("VALUE");
		View v = getValueLayout(context, value);
		if (v != null && valueArea != null) {
			valueArea.addView(v);
		}
		
		// Set message
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		String msg = subtitleJson.get("MSG").replace("--CUT--","");
		if (msg.length() > 0) {
			textMsg.setText(msg);
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		return subtitleView;
		
	}

	/**
	 * Builds a teaser row for a menu: category title image, menu title, masked value and the first
	 * part of the message, plus a button that requests the full result for the row's MENU_ID and
	 * opens it through handlerFree. The view is returned at once; the request only starts when the
	 * button is tapped.
	 */
	public static View getLayoutType21(final Context context, final Map<String, String> subtitleJson, final int requestCode, final String exec_menu_id, final TableMenu menu) {
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_21, null);
		// Set value layout
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		// Unlike the normal row, valueArea is not null-checked here, so row_subtitle_21 must
		// contain layout_value.
		valueArea.removeAllViews(); 

		// The drawable name is built from CATEGORY_ID, e.g. "3" gives "title3_off_2x";
		// getIdentifier returns 0 when no such drawable exists.
		int resId = context.getResources().getIdentifier("title" + subtitleJson.get("CATEGORY_ID") + "_off_2x", "drawable", context.getPackageName());
		LinearLayout titleLayout = (LinearLayout)subtitleView.findViewById(R.id.menu_category);
		titleLayout.setBackgroundResource(resId);

		TextView textMenu = (TextView)subtitleView.findViewById(R.id.menu_title);
		textMenu.setText(subtitleJson.get("MENUTITLE"));
		
		LinearLayout layout_free_add = (LinearLayout)subtitleView.findViewById(R.id.layout_free_add_text);
		// The extra text block is shown only when exec_menu_id contains "free" anywhere, e.g.
		// "menu_free_1"; otherwise it takes no space (GONE).
		if (exec_menu_id.contains("free")) {
			layout_free_add.setVisibility(View.VISIBLE);
		} else {
			layout_free_add.setVisibility(View.GONE);
		}

		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));
		
		String value = subtitleJson.get("VALUE");
		// The preview value layout masks the value (see maskValue), so the true result is not
		// shown on this row.
		View v = getPreviewValueLayout(context, value);
		if (v != null) {
			valueArea.addView(v);
		}
		
		// A teaser appears only when the message splits into exactly two parts: "intro--CUT--rest"
		// shows "intro......". Since split drops trailing empty strings, "intro--CUT--" gives one
		// part and hides the message, as does a message with no marker or with two markers.
		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_tuzuki);
		buttonMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored while a request is pending; the flag is static, so a pending
				// request from any row blocks this button too.
				if (!mButtonOnFlag) {
					mButtonOnFlag = true;
					// mContext and MenuID must be set before getData is called, because
					// handlerFree reads them when the reply arrives.
					mContext = context;
					MenuID = subtitleJson.get("MENU_ID");
					APIResultClient resultHttpClient = new APIResultClient(context);

					// ttime is the current local time as a 14-digit yyyyMMddHHmmss string; the key
					// is then computed from the very same ttime value read back with getParam, so
					// the two always match.
					SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
			    	resultHttpClient.putParam("menu_id", subtitleJson.get("MENU_ID"));
			    	resultHttpClient.putParam("ua_kind", "android");
			    	resultHttpClient.putParam("ttime", sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));
			    	resultHttpClient.putParam("key", UranaiAPI.getAccessKey(resultHttpClient.getParam("ttime")));
			    	// Only ua_kind and menu_id go into the GET string, e.g.
			    	// "ua_kind=android&menu_id=<MENU_ID>"; the other parameters are only put on
			    	// the client with putParam.
			    	String getParam = "ua_kind=" + resultHttpClient.getParam("ua_kind") + "&menu_id=" + resultHttpClient.getParam("menu_id");
			    	resultHttpClient.setGetParam(getParam);
			    	// for get1st day Person
			    	Person person = PersonUtils.build(0);
					// The first person (index 0) is loaded from saved data and its fields become
					// the parameters ending in "1"; "pref1" and "prn" both carry the current
					// prefecture.
					PersonUtils.setPersonFromSaveData(context, person);
			    	resultHttpClient.putParam("bymd1", person.getBirthday());
			    	resultHttpClient.putParam("bhms1", person.getBirthtime());
			    	resultHttpClient.putParam("bpref1", String.valueOf(person.getBornPref()));
			    	resultHttpClient.putParam("pref1", String.valueOf(person.getNowPref()));
			    	resultHttpClient.putParam("prn", String.valueOf(person.getNowPref()));
			    	resultHttpClient.putParam("sex1", person.getSex());
			    	resultHttpClient.putParam("bt1", person.getBloodPostCD());
			    	
					// Names are URL-encoded as UTF-8. Any exception, including one from a null
					// name, is swallowed, so the name parameters after the failing one are left
					// unset and the request still goes out.
					try {
						resultHttpClient.putParam("surname1", URLEncoder.encode(person.getSurname(),"UTF-8"));
						resultHttpClient.putParam("givenname1", URLEncoder.encode(person.getGivenname(),"UTF-8"));
						resultHttpClient.putParam("surnameKana1", URLEncoder.encode(person.getSurnameKana(),"UTF-8"));
						resultHttpClient.putParam("givennameKana1", URLEncoder.encode(person.getGivennameKana(),"UTF-8"));
					} catch (Exception e) {
					}
					// Menus with input layout type 2 need a second person; a missing or invalid
					// second person sends the user to the input screen instead of calling the API.
					if (menu.getInputLayoutType() == 2) {
						Person person2 = PersonUtils.build(1);
				    	PersonUtils.setPersonFromSaveData(context, person2);
				    	if (!PersonUtils.isValidate(person2)) {
							Intent intent = new Intent(mContext.getApplicationContext(), InputView.class);
							intent.putExtra("menu_key", MenuID);
							// The tracking tag for requestCode is optional: if the lookup throws,
							// only a debug log is written and the intent goes without
							// "tracking_prev".
							try {
								intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
							} catch (Exception ex) {
								Functions.debuglog("LayoutUtils getRowMenuView","no Tracking Tag. Requestcd is:" + requestCode);
							}
							// The flag is cleared before leaving, because no request was sent and
							// handlerFree will not run to clear it.
							mButtonOnFlag = false;
							((Activity)mContext).startActivity(intent);
							return;
				    	}
						// The second person's fields become the parameters ending in "2"; unlike
						// the first person, no current-prefecture parameter is sent for it.
						resultHttpClient.putParam("bymd2", person2.getBirthday());
						resultHttpClient.putParam("bhms2", person2.getBirthtime());
						resultHttpClient.putParam("bpref2", String.valueOf(person2.getBornPref()));
						resultHttpClient.putParam("sex2", person2.getSex());
						resultHttpClient.putParam("bt2", person2.getBloodPostCD());
						
						try {
							resultHttpClient.putParam("surname2", URLEncoder.encode(person2.getSurname(),"UTF-8"));
							resultHttpClient.putParam("givenname2", URLEncoder.encode(person2.getGivenname(),"UTF-8"));
							resultHttpClient.putParam("surnameKana2", URLEncoder.encode(person2.getSurnameKana(),"UTF-8"));
							resultHttpClient.putParam("givennameKana2", URLEncoder.encode(person2.getGivennameKana(),"UTF-8"));
						} catch (Exception e) {
						}
					}
		        	// handlerFree receives the reply; until then mButtonOnFlag stays true and
		        	// further taps do nothing.
		        	resultHttpClient.getData(handlerFree);
				}
				
			}
		});
		
		return subtitleView;
	}

	/**
	 * Like getLayoutType21, but shows a face image chosen by VALUE instead of a value view, and
	 * attaches one shared request listener to two buttons.
	 */
	public static View getLayoutType22(final Context context, final Map<String, String> subtitleJson, final int requestCode, final String exec_menu_id, final TableMenu menu) {
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_22, null);

		int resId = context.getResources().getIdentifier("title" + subtitleJson.get("CATEGORY_ID") + "_off_2x", "drawable", context.getPackageName());
		LinearLayout titleLayout = (LinearLayout)subtitleView.findViewById(R.id.menu_category);
		titleLayout.setBackgroundResource(resId);

		TextView textMenu = (TextView)subtitleView.findViewById(R.id.menu_title);
		textMenu.setText(subtitleJson.get("MENUTITLE"));
		
		LinearLayout layout_free_add = (LinearLayout)subtitleView.findViewById(R.id.layout_free_add_text);
		if (exec_menu_id.contains("free")) {
			layout_free_add.setVisibility(View.VISIBLE);
		} else {
			layout_free_add.setVisibility(View.GONE);
		}
		
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));
		
		String value = subtitleJson.get("VALUE");
		
		// Set 顔 image
		ImageView img_face = (ImageView)subtitleView.findViewById(R.id.img_face);
		// VALUE is placed in the drawable name, e.g. "2" gives "face_free_2_2x"; an unknown name
		// yields id 0 and the image is left unset.
		img_face.setImageResource(context.getResources().getIdentifier("face_free_" + value + "_2x", "drawable", context.getPackageName()));
		
		// Same two-part rule as getLayoutType21: only "text--CUT--rest" shows "text......",
		// anything else hides the message.
		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		// Body matches the getLayoutType21 listener: it builds the same parameters for one or two
		// persons, or opens InputView when the second person is invalid, and relies on handlerFree
		// for the reply.
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				if (!mButtonOnFlag) {
					mButtonOnFlag = true;
					mContext = context;
					MenuID = subtitleJson.get("MENU_ID");
					APIResultClient resultHttpClient = new APIResultClient(context);
						
					SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
			    	resultHttpClient.putParam("menu_id", subtitleJson.get("MENU_ID"));
			    	resultHttpClient.putParam("ua_kind", "android");
			    	resultHttpClient.putParam("ttime", sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));
			    	resultHttpClient.putParam("key", UranaiAPI.getAccessKey(resultHttpClient.getParam("ttime")));
			    	String getParam = "ua_kind=" + resultHttpClient.getParam("ua_kind") + "&menu_id=" + resultHttpClient.getParam("menu_id");
			    	resultHttpClient.setGetParam(getParam);
			    	// for get1st day Person
			    	Person person = PersonUtils.build(0);
					PersonUtils.setPersonFromSaveData(context, person);
			    	resultHttpClient.putParam("bymd1", person.getBirthday());
			    	resultHttpClient.putParam("bhms1", person.getBirthtime());
			    	resultHttpClient.putParam("bpref1", String.valueOf(person.getBornPref()));
			    	resultHttpClient.putParam("pref1", String.valueOf(person.getNowPref()));
			    	resultHttpClient.putParam("prn", String.valueOf(person.getNowPref()));
			    	resultHttpClient.putParam("sex1", person.getSex());
			    	resultHttpClient.putParam("bt1", person.getBloodPostCD());

					try {
						resultHttpClient.putParam("surname1", URLEncoder.encode(person.getSurname(),"UTF-8"));
						resultHttpClient.putParam("givenname1", URLEncoder.encode(person.getGivenname(),"UTF-8"));
						resultHttpClient.putParam("surnameKana1", URLEncoder.encode(person.getSurnameKana(),"UTF-8"));
						resultHttpClient.putParam("givennameKana1", URLEncoder.encode(person.getGivennameKana(),"UTF-8"));
					} catch (Exception e) {
					}
					if (menu.getInputLayoutType() == 2) {
						Person person2 = PersonUtils.build(1);
				    	PersonUtils.setPersonFromSaveData(context, person2);
				    	// With an invalid second person no request is made; the flag is reset here
				    	// so the next tap can try again.
				    	if (!PersonUtils.isValidate(person2)) {
							Intent intent = new Intent(mContext.getApplicationContext(), InputView.class);
							intent.putExtra("menu_key", MenuID);
							try {
								intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
							} catch (Exception ex) {
								Functions.debuglog("LayoutUtils getRowMenuView","no Tracking Tag. Requestcd is:" + requestCode);
							}
							mButtonOnFlag = false;
							((Activity)mContext).startActivity(intent);
							return;
				    	}
						resultHttpClient.putParam("bymd2", person2.getBirthday());
						resultHttpClient.putParam("bhms2", person2.getBirthtime());
						resultHttpClient.putParam("bpref2", String.valueOf(person2.getBornPref()));
						resultHttpClient.putParam("sex2", person2.getSex());
						resultHttpClient.putParam("bt2", person2.getBloodPostCD());
						
						try {
							resultHttpClient.putParam("surname2", URLEncoder.encode(person2.getSurname(),"UTF-8"));
							resultHttpClient.putParam("givenname2", URLEncoder.encode(person2.getGivenname(),"UTF-8"));
							resultHttpClient.putParam("surnameKana2", URLEncoder.encode(person2.getSurnameKana(),"UTF-8"));
							resultHttpClient.putParam("givennameKana2", URLEncoder.encode(person2.getGivennameKana(),"UTF-8"));
						} catch (Exception e) {
						}
					}
		        	// From here the static flag blocks both buttons of this row and every other
		        	// row until handlerFree runs.
		        	resultHttpClient.getData(handlerFree);
					
				}
			}
		};
		
		// Both buttons share one listener instance, so tapping either sends the same request.
		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_tuzuki);
		buttonMenu.setOnClickListener(clickListener);
		Button buttonMenu2 = (Button)subtitleView.findViewById(R.id.button_tuzuki2);
		buttonMenu2.setOnClickListener(clickListener);
		
		return subtitleView;
	}

	/**
	 * Shows VALUE as plain text with no formatting or masking; the message follows the full-text
	 * rule with "--CUT--" removed.
	 */
	public static View getLayoutType23(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, Map<String, String> personJson, Map<String, String> personJson2, int requestCode) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_23, null);
		
		// Set SUBTITLE
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));

		// Set VALUE
		String value = subtitleJson.get("VALUE");
		TextView txt_value = (TextView)subtitleView.findViewById(R.id.txt_value);
		txt_value.setText(value);
		
		// Set message
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		String msg = subtitleJson.get("MSG").replace("--CUT--","");
		if (msg.length() > 0) {
			textMsg.setText(msg);
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		return subtitleView;
	}

	/**
	 * Picks the yes image only when VALUE equals "Y" exactly; any other value, including "YES",
	 * gives the no image. A null VALUE makes equals throw.
	 */
	public static View getLayoutType24(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, Map<String, String> personJson, Map<String, String> personJson2, int requestCode) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_24, null);
		// Set subtitle
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));

		// Set answer
		String value = subtitleJson.get("VALUE");
		ImageView img_answer = (ImageView)subtitleView.findViewById(R.id.img_answer);
		if (value.equals("Y")) {
			img_answer.setImageResource(R.drawable.yes_2x);
		} else {
			img_answer.setImageResource(R.drawable.no_2x);
		}
		
		// Set message
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		String msg = subtitleJson.get("MSG").replace("--CUT--","");
		if (msg.length() > 0) {
			textMsg.setText(msg);
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		return subtitleView;
	}

	/**
	 * Same steps as getLayoutTypeNormal but with the row_subtitle_25 layout.
	 */
	public static View getLayoutType25(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, Map<String, String> personJson, Map<String, String> personJson2, int requestCode) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_25, null);
		// Set value layout
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		if (valueArea != null) {
			valueArea.removeAllViews();
		}

		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));

		String value = subtitleJson.get("VALUE");
		View v = getValueLayout(context, value);
		if (v != null && valueArea != null) {
			valueArea.addView(v);
		} 
		
		// Set message
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		String msg = subtitleJson.get("MSG").replace("--CUT--","");
		if (msg.length() > 0) {
			textMsg.setText(msg);
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		return subtitleView;
	}
	
	/**
	 * Same steps as getLayoutTypeNormal but with the row_subtitle_26 layout.
	 */
	public static View getLayoutType26(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, Map<String, String> personJson, Map<String, String> personJson2, int requestCode) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_26, null);
		// Set value layout
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		if (valueArea != null) {
			valueArea.removeAllViews();
		}

		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));

		String value = subtitleJson.get("VALUE");
		View v = getValueLayout(context, value);
		if (v != null && valueArea != null) {
			valueArea.addView(v);
		} 

		// Set message
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		String msg = subtitleJson.get("MSG").replace("--CUT--","");
		if (msg.length() > 0) {
			textMsg.setText(msg);
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		return subtitleView;
	}

	public static View getLayoutType27(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, Map<String, String> personJson, Map<String, String> personJson2, int requestCode) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_27, null);
		// Set SUBTITLE
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));

		// Set face image
		String[] values = subtitleJson.get("VALUE").split("/");
		ImageView img_face = (ImageView)subtitleView.findViewById(R.id.img_face);
		int resId = context.getResources().getIdentifier(values[0] + "_" + values[1] +  "_2x", "drawable", context.getPackageName());
		img_face.setImageResource(resId);
		
		// Set message
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		String msg = subtitleJson.get("MSG").replace("--CUT--","");
		if (msg.length() > 0) {
			textMsg.setText(msg);
		} else {
			textMsg.setVisibility(View.GONE);
		}
		
		return subtitleView;
	}

	/**
	 * Builds only the category header: background image from CATEGORY_ID and SUBTITLE as the title
	 * text; the value and message are not shown.
	 */
	public static View getLayoutType28(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode, String menu_id, Map<String, String> personJson, Map<String, String> personJson2) {
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_subtitle_28, null);

		int resId = context.getResources().getIdentifier("title" + subtitleJson.get("CATEGORY_ID") + "_off_2x", "drawable", context.getPackageName());
		LinearLayout titleLayout = (LinearLayout)subtitleView.findViewById(R.id.menu_category);
		titleLayout.setBackgroundResource(resId);

		TextView textMenu = (TextView)subtitleView.findViewById(R.id.menu_title);
		textMenu.setText(subtitleJson.get("SUBTITLE"));
		
		return subtitleView;
	}

	/**
	 * Preview of a normal row: masked value, message teaser and a price, with the pay and point
	 * buttons wired to listeners supplied by the caller.
	 */
	public static View getPreviewLayoutTypeNormal(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode, OnClickListener previewPay, OnClickListener previewPayPoint) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_preview_subtitle_normal, null);
		
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		valueArea.removeAllViews(); 
		
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));
		
		String value = subtitleJson.get("VALUE");
		View v = getPreviewValueLayout(context, value);
		if (v != null) {
			valueArea.addView(v);
		}
		
		// Two-part rule again: only a message with one "--CUT--" and text after it shows a teaser
		// ending in "......".
		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}

		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_preview_pay);
		buttonMenu.setOnClickListener(previewPay);

		TextView textPrice = (TextView)subtitleView.findViewById(R.id.text_price);
		// PAY_PRICE must parse as an int, e.g. "300" gives 300 for getPriceText; a missing or
		// non-numeric value makes parseInt throw NumberFormatException.
		textPrice.setText(Functions.getPriceText(Integer.parseInt(menuJson.get("PAY_PRICE"))));

		Button buttonPoint = (Button)subtitleView.findViewById(R.id.button_preview_point);
		buttonPoint.setOnClickListener(previewPayPoint);

		return subtitleView;
	}

	/**
	 * Preview row with subtitle, teaser, price and buttons only; VALUE is not read.
	 */
	public static View getPreviewLayoutType23(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode, OnClickListener previewPay, OnClickListener previewPayPoint) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_preview_subtitle_23, null);
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));

		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}

		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_preview_pay);
		buttonMenu.setOnClickListener(previewPay);

		TextView textPrice = (TextView)subtitleView.findViewById(R.id.text_price);
		textPrice.setText(Functions.getPriceText(Integer.parseInt(menuJson.get("PAY_PRICE"))));

		Button buttonPoint = (Button)subtitleView.findViewById(R.id.button_preview_point);
		buttonPoint.setOnClickListener(previewPayPoint);

		return subtitleView;
	}

	/**
	 * Same as getPreviewLayoutType23 but with the row_preview_subtitle_24 layout.
	 */
	public static View getPreviewLayoutType24(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode, OnClickListener previewPay, OnClickListener previewPayPoint) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_preview_subtitle_24, null);
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));

		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}

		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_preview_pay);
		buttonMenu.setOnClickListener(previewPay);

		TextView textPrice = (TextView)subtitleView.findViewById(R.id.text_price);
		textPrice.setText(Functions.getPriceText(Integer.parseInt(menuJson.get("PAY_PRICE"))));

		Button buttonPoint = (Button)subtitleView.findViewById(R.id.button_preview_point);
		buttonPoint.setOnClickListener(previewPayPoint);

		return subtitleView;
	}

	/**
	 * Same steps as getPreviewLayoutTypeNormal with the row_preview_subtitle_25 layout.
	 */
	public static View getPreviewLayoutType25(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode, OnClickListener previewPay, OnClickListener previewPayPoint) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_preview_subtitle_25, null);
		
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		valueArea.removeAllViews(); 
		
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));
		
		String value = subtitleJson.get("VALUE");
		View v = getPreviewValueLayout(context, value);
		if (v != null) {
			valueArea.addView(v);
		}
		
		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}

		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_preview_pay);
		buttonMenu.setOnClickListener(previewPay);

		TextView textPrice = (TextView)subtitleView.findViewById(R.id.text_price);
		textPrice.setText(Functions.getPriceText(Integer.parseInt(menuJson.get("PAY_PRICE"))));

		Button buttonPoint = (Button)subtitleView.findViewById(R.id.button_preview_point);
		buttonPoint.setOnClickListener(previewPayPoint);

		return subtitleView;
	}

	/**
	 * Same steps as getPreviewLayoutTypeNormal with the row_preview_subtitle_26 layout.
	 */
	public static View getPreviewLayoutType26(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode, OnClickListener previewPay, OnClickListener previewPayPoint) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_preview_subtitle_26, null);
		
		LinearLayout valueArea = (LinearLayout)subtitleView.findViewById(R.id.layout_value);
		valueArea.removeAllViews(); 
		
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));
		
		String value = subtitleJson.get("VALUE");
		View v = getPreviewValueLayout(context, value);
		if (v != null) {
			valueArea.addView(v);
		}
		
		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}

		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_preview_pay);
		buttonMenu.setOnClickListener(previewPay);

		TextView textPrice = (TextView)subtitleView.findViewById(R.id.text_price);
		textPrice.setText(Functions.getPriceText(Integer.parseInt(menuJson.get("PAY_PRICE"))));

		Button buttonPoint = (Button)subtitleView.findViewById(R.id.button_preview_point);
		buttonPoint.setOnClickListener(previewPayPoint);

		return subtitleView;
	}

	public static View getPreviewLayoutType27(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, int requestCode, OnClickListener previewPay, OnClickListener previewPayPoint) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_preview_subtitle_27, null);
		
		TextView textSubtitle = (TextView)subtitleView.findViewById(R.id.subtitle);
		textSubtitle.setText(subtitleJson.get("SUBTITLE"));
		
		String value = subtitleJson.get("VALUE");
		
		ImageView img_face = (ImageView)subtitleView.findViewById(R.id.img_face);
		// Only the first "/" part of VALUE is used and "_00_2x" is appended, so "a/b" shows
		// drawable "a_00_2x" whatever the second part is.
		int resId = context.getResources().getIdentifier(value.split("/")[0] + "_00_2x", "drawable", context.getPackageName());
		img_face.setImageResource(resId);
		
		String[] buff = subtitleJson.get("MSG").split("--CUT--");
		TextView textMsg = (TextView)subtitleView.findViewById(R.id.msg);
		if (buff.length == 2) {
			textMsg.setText(buff[0] + "......");
		} else {
			textMsg.setVisibility(View.GONE);
		}

		Button buttonMenu = (Button)subtitleView.findViewById(R.id.button_preview_pay);
		buttonMenu.setOnClickListener(previewPay);

		TextView textPrice = (TextView)subtitleView.findViewById(R.id.text_price);
		textPrice.setText(Functions.getPriceText(Integer.parseInt(menuJson.get("PAY_PRICE"))));

		Button buttonPoint = (Button)subtitleView.findViewById(R.id.button_preview_point);
		buttonPoint.setOnClickListener(previewPayPoint);

		return subtitleView;
	}

	/**
	 * Preview counterpart of getLayoutType28: category background and SUBTITLE title only; the pay
	 * listeners and person maps are not used.
	 */
	public static View getPreviewLayoutType28(Context context, Map<String, String> menuJson, Map<String, String> subtitleJson, Map<String, String> personJson, Map<String, String> personJson2, int requestCode, OnClickListener previewPay, OnClickListener previewPayPoint) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subtitleView = vi.inflate(R.layout.row_preview_subtitle_28, null);
		
		int resId = context.getResources().getIdentifier("title" + subtitleJson.get("CATEGORY_ID") + "_off_2x", "drawable", context.getPackageName());
		LinearLayout titleLayout = (LinearLayout)subtitleView.findViewById(R.id.menu_category);
		titleLayout.setBackgroundResource(resId);
		
		TextView textMenu = (TextView)subtitleView.findViewById(R.id.menu_title);
		textMenu.setText(subtitleJson.get("SUBTITLE"));

		return subtitleView;
	}
	
	/**
	 * Turns "m/d/w" into an HTML fragment "m/d<br>(w)", coloring w blue when it is "土" and red
	 * when it is "日". The value needs at least three "/" parts, otherwise parts[2] throws; parts
	 * beyond the third are ignored.
	 */
	public static String getDayText(String value) {
		String[] parts = value.split("/");
		String html = parts[0] + "/" + parts[1] + "<br>(";
		if (parts[2].equals("土")) {
			html += "<font color='#0000ff'>" + parts[2] + "</font>";
		} else if (parts[2].equals("日")) {
			html += "<font color='#ff0000'>" + parts[2] + "</font>";
		} else {
			html += parts[2];
		}
		html += ")";

		return html;
	}
	
	/**
	 * Returns the fifth "/" part only when there are exactly five parts, e.g. "m/d/w/good/text"
	 * gives "text"; any other count gives "".
	 */
	public static String getTimeText(String value) {
		String[] parts = value.split("/");
		return parts.length == 5 ? parts[4] : "";
	}
	
	/**
	 * With exactly five parts, a fourth part of "good" gives the circle drawable id and "bad" the
	 * cross id. Any other fourth part or part count returns 0, which is also what getIdentifier
	 * returns for a missing drawable.
	 */
	public static int getDayImage(Context context, String value) {
		String[] parts = value.split("/");
		if (parts.length == 5) {
			if (parts[3].equals("good")) {
				return context.getResources().getIdentifier("calendar_circle_2x", "drawable", context.getPackageName());
			} else if (parts[3].equals("bad")) {
				return context.getResources().getIdentifier("calendar_cross_2x", "drawable", context.getPackageName());
			}
		}
		return  0;
	}
	
	/**
	 * Chooses a value view by the content and length of the tag-processed string. It returns null
	 * for a null or empty result, so callers must check before adding the view.
	 */
	public static View getValueLayout(Context context, String strValue) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View valueView = null;
		String value = Functions.tagRePlace(strValue);
		if(value != null && value.length() > 0) {
			// Exact "YES" or "NO" shows an image; the comparison is case-sensitive, so "Yes" falls
			// through to the length rules.
			if(value.equals("YES") || value.equals("NO")) {
				// YES or NO
				valueView = vi.inflate(R.layout.row_value_yesno, null);
				ImageView iv = (ImageView)valueView.findViewById(R.id.image_yesorno);
				int resId;
				if(value.equals("YES")) {
					resId = context.getResources().getIdentifier("yes_2x", "drawable", context.getPackageName());
				} else {
					resId = context.getResources().getIdentifier("no_2x", "drawable", context.getPackageName());
				}
				iv.setBackgroundResource(resId);
			} else if (value.length() < 3) {
				// パーセント
				valueView = vi.inflate(R.layout.row_value_normal, null);
				// One or two characters are treated as a percentage, e.g. "85" is shown as "85%".
				TextView tv = (TextView)valueView.findViewById(R.id.value);
				tv.setText(value + "%");
			} else if(value.length() >= 3 && value.length() <= 10) {
				// 日時
				String[] buf = value.split("/");
				// Three to ten characters count as a date when there is a "/" or the whole value
				// is four characters: "yyyy/m/d" or "yyyy" go through displayDate, while "abc" or
				// "12345" are shown as plain text.
				if(buf.length > 1 || (buf.length == 1 && buf[0].length() == 4)){
					value = displayDate(value);
					valueView = vi.inflate(R.layout.row_value_normal, null);

					TextView tv = (TextView)valueView.findViewById(R.id.value);
					tv.setText(value);
				} else {
					valueView = vi.inflate(R.layout.row_value_text, null);

					TextView tv = (TextView)valueView.findViewById(R.id.value);
					tv.setText(value);
				}
			} else {
				// テキスト
				valueView = vi.inflate(R.layout.row_value_text, null);

				// More than ten characters are shown as text as they are.
				TextView tv = (TextView)valueView.findViewById(R.id.value);
				tv.setText(value);
			}
		}
		return valueView;
	}

	/**
	 * Same decision tree as getValueLayout, but dates become digit images through
	 * getCalenderLayout and text uses the row_value_text_2 layout.
	 */
	public static View getValueLayout2(Context context, String strValue) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View valueView = null;
		String value = Functions.tagRePlace(strValue);
		if(value != null && value.length() > 0) {
			if(value.equals("YES") || value.equals("NO")) {
				// YES or NO
				valueView = vi.inflate(R.layout.row_value_yesno, null);
				ImageView iv = (ImageView)valueView.findViewById(R.id.image_yesorno);
				int resId;
				if(value.equals("YES")) {
					resId = context.getResources().getIdentifier("yes_2x", "drawable", context.getPackageName());
				} else {
					resId = context.getResources().getIdentifier("no_2x", "drawable", context.getPackageName());
				}
				iv.setBackgroundResource(resId);
			} else if (value.length() < 3) {
				// パーセント
				valueView = vi.inflate(R.layout.row_value_normal, null);
				TextView tv = (TextView)valueView.findViewById(R.id.value);
				tv.setText(value + "%");
			} else if(value.length() >= 3 && value.length() <= 10) {
				// 日時
				String[] buf = value.split("/");
				// A date here must have digits in the positions getCalenderLayout reads; for
				// example "ab/c" passes this test and is mapped to drawables named after its
				// letters.
				if(buf.length > 1 || (buf.length == 1 && buf[0].length() == 4)){
					valueView = getCalenderLayout(context, value);
				} else {
					valueView = vi.inflate(R.layout.row_value_text_2, null);

					TextView tv = (TextView)valueView.findViewById(R.id.value);
					tv.setText(value);
				}
			} else {
				// テキスト
				valueView = vi.inflate(R.layout.row_value_text_2, null);

				TextView tv = (TextView)valueView.findViewById(R.id.value);
				tv.setText(value);
			}
		}
		return valueView;
	}

	/**
	 * Builds a preview value from the raw string without tag processing. maskValue runs first, and
	 * its length picks the layout: more than 20 characters shows strText, otherwise the masked
	 * string.
	 */
	public static View getPreviewValueLayout(Context context, String strValue, String strText) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View valueView = null;
		String value = strValue;
		if(value != null && value.length() > 0) {
			value = maskValue(value);
			// The long-text notice that maskValue and maskDate return is 21 characters (a line
			// break included), so those cases always take this branch and show strText; "XX%" (3
			// characters) or "XXXX年XX月XX日頃" (12) stay in the normal branch.
			if(value.length() > 20) {
				valueView = vi.inflate(R.layout.row_preview_value_text, null);
				TextView tv = (TextView)valueView.findViewById(R.id.value);
				tv.setText(strText);
			} else {
				valueView = vi.inflate(R.layout.row_preview_value_normal, null);
				TextView tv = (TextView)valueView.findViewById(R.id.value);
				tv.setText(value);
			}
		}
		return valueView;

	}

	/**
	 * Like getPreviewValueLayout, but short masked values are drawn as a placeholder calendar
	 * built from the unmasked strValue, which only decides which parts are hidden.
	 */
	public static View getPreviewValueLayout2(Context context, String strValue, String strText) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View valueView = null;
		String value = strValue;
		if(value != null && value.length() > 0) {
			value = maskValue(value);
			// Every masked value of 20 characters or fewer, including "XX%" and YES/NO, goes to
			// getPreviewCalenderLayout here; only the 21-character notice shows strText.
			if(value.length() > 20) {
				valueView = vi.inflate(R.layout.row_preview_value_text_2, null);
				TextView tv = (TextView)valueView.findViewById(R.id.value);
				tv.setText(strText);
			} else {
				// 日時
				valueView = getPreviewCalenderLayout(context, strValue);
			}
		}
		return valueView;

	}

	/**
	 * Convenience overload that supplies a fixed Japanese notice as the text for values masked to
	 * long text.
	 */
	public static View getPreviewValueLayout(Context context, String strValue) {
		return getPreviewValueLayout(context, strValue, "有料版では、重要事項が明らかになります");
	}

	/**
	 * Same default notice as the overload above, for the calendar preview variant.
	 */
	public static View getPreviewValueLayout2(Context context, String strValue) {
		return getPreviewValueLayout2(context, strValue, "有料版では、重要事項が明らかになります");
	}

	/**
	 * Formats a "/"-separated date with Japanese unit suffixes by part count: "yyyy/m/d" becomes
	 * "yyyy年m月d日頃". Values that fit none of the rules are rejoined with "/" unchanged.
	 */
	public static String displayDate(String str) {
		String[] buf = str.split("/");
		StringBuffer sb = new StringBuffer();
		if (buf.length == 3) {
			sb.append(buf[0]);
			sb.append("年");
			sb.append(buf[1]);
			sb.append("月");
			sb.append(buf[2]);
			sb.append("日頃");
		} else if (buf.length == 2) {
			// Two parts are year and month when the first part has four characters ("yyyy/m" gives
			// "yyyy年m月頃"); otherwise month and day ("m/d" gives "m月d日頃").
			if(buf[0].length() == 4) {
				sb.append(buf[0]);
				sb.append("年");
				sb.append(buf[1]);
				sb.append("月頃");
			} else {
				sb.append(buf[0]);
				sb.append("月");
				sb.append(buf[1]);
				sb.append("日頃");
			}
		} else if (buf.length == 1 && buf[0].length() == 4) {
			// A single four-character part is a year, e.g. "yyyy" gives "yyyy年頃".
			sb.append(buf[0]);
			sb.append("年頃");
		} else {
			// Other shapes, such as four parts or one part that is not four characters, are joined
			// back with "/"; since split drops trailing empty strings, "a/b/c/" comes back as
			// "a/b/c".
			for (int i = 0 ; i < buf.length ; i++) {
				if (i != 0) {
					sb.append("/");	
				}
				sb.append(buf[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Hides a value while keeping its kind visible: YES/NO pass through unchanged, one or two
	 * characters give "XX%", three to ten go to maskDate, and longer values give a fixed notice. A
	 * null str makes equals throw.
	 */
	public static String maskValue(String str) {
		if (str.equals("YES") || str.equals("NO")) {
			return str;
		}
		if (str.length() < 3) {
			// Any one- or two-character value, e.g. "7" or "85", becomes the same "XX%".
			return "XX%";
		} else if (str.length() > 2 && str.length() <= 10) {
			// Three to ten characters are masked as a date, even when they contain no "/";
			// maskDate then returns the long notice unless the value is a single four-character
			// part.
			return maskDate(str);
		} else {
			return "有料版では、重要な部分が\n明らかになります";
		}
	}

	/**
	 * Replaces date digits with X while keeping the shape and unit suffixes; only the year keeps
	 * its own length, and month and day are always two X's.
	 */
	public static String maskDate(String str) {
		String[] buf = str.split("/");
		StringBuffer sb = new StringBuffer();
		// Three parts, e.g. "yyyy/m/d", give "XXXX年XX月XX日頃", 12 characters, which keeps preview
		// callers on their short branch.
		if (buf.length == 3) {
			sb.append(maskString(buf[0].length()));
			sb.append("年");
			sb.append(maskString(2));
			sb.append("月");
			sb.append(maskString(2));
			sb.append("日頃");
		} else if (buf.length == 2) {
			// Two parts follow the same year-month versus month-day rule as displayDate, with X in
			// place of digits.
			if(buf[0].length() == 4) {
				sb.append(maskString(buf[0].length()));
				sb.append("年");
				sb.append(maskString(2));
				sb.append("月頃");
			} else {
				sb.append(maskString(2));
				sb.append("月");
				sb.append(maskString(2));
				sb.append("日頃");
			}
		} else if (buf.length == 1 && buf[0].length() == 4) {
			// A lone four-character year gives "XXXX年", without the "頃" suffix that displayDate
			// adds.
			sb.append(maskString(buf[0].length()));
			sb.append("年");
		} else {
			// Any other shape yields the same 21-character notice that maskValue uses for long
			// values.
			sb.append("有料版では、重要な部分が\n明らかになります");
		}
		return sb.toString();
	}

	/**
	 * Masks a date already written with Japanese units: it checks which of "年", "月" and "日" appear
	 * and builds an X pattern of fixed widths.
	 */
	public static String maskDate25(String str) {
		String result = "";
		if (str.contains("年")) {
			if (str.contains("月")) {
				if (str.contains("日")) {
					result = "XXXX年XX月XX日";
				} else {
					result = "XXXX年XX月";
				}
			} else {
				result = "XXXX年";
			}
		} else {
			// "年"は無い
			if (str.contains("月")) {
				// Without "年" or "月" the result is "XX日" even when "日" is absent too, so a string
				// with none of the units also gives "XX日".
				if (str.contains("日")) {
					result = "XX月XX日";
				} else {
					result = "XX月";
				}
			} else {
				result = "XX日";
			}
		}
		// When "頃" is present, the text after its first occurrence is kept, e.g. "yyyy年m月頃です"
		// becomes "XXXX年XX月頃です". With limit -1 the second element exists even when "頃" is last, so
		// the split never throws here; text after a second "頃" is dropped.
		if (str.contains("頃")) {
			result = result + "頃" + str.split("頃", -1)[1];
		}
		return result;
	}

	/**
	 * Returns len copies of "X", e.g. 4 gives "XXXX"; zero or a negative len returns "".
	 */
	public static String maskString(int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0 ; i < len ; i++) {
			sb.append("X");
		}
		return sb.toString();
	}

	/**
	 * Shows a date as digit images: each character selects a drawable named "date_" plus that
	 * character, one-digit months and days are padded with "date_0", and slots for absent parts
	 * are hidden.
	 */
	public static View getCalenderLayout(Context context, String strValue) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View calenderView = vi.inflate(R.layout.row_calender_days, null);
		String[] buf = strValue.split("/");
		// Three parts need a year of at least four characters and non-empty month and day; shorter
		// parts make substring throw StringIndexOutOfBoundsException.
		if (buf.length == 3) {
			ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
			iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0, 1), "drawable", context.getPackageName()));
			ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
			iv1.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(1, 2), "drawable", context.getPackageName()));
			ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
			iv2.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(2, 3), "drawable", context.getPackageName()));
			ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
			iv3.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(3, 4), "drawable", context.getPackageName()));
			
			// A one-character month such as "5" fills the slots as "date_0" then "date_5"; a
			// longer month uses its first two characters only.
			if(buf[1].length() == 1) {
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
				iv4.setImageResource(context.getResources().getIdentifier("date_" + "0", "drawable", context.getPackageName()));
				ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
				iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0, 1), "drawable", context.getPackageName()));
			} else {
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
				iv4.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0, 1), "drawable", context.getPackageName()));
				ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
				iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(1, 2), "drawable", context.getPackageName()));
			}
			if(buf[2].length() == 1) {
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_day_1);
				iv4.setImageResource(context.getResources().getIdentifier("date_" + "0", "drawable", context.getPackageName()));
				ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_day_2);
				iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[2].substring(0, 1), "drawable", context.getPackageName()));
			} else {
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_day_1);
				iv4.setImageResource(context.getResources().getIdentifier("date_" + buf[2].substring(0, 1), "drawable", context.getPackageName()));
				ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_day_2);
				iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[2].substring(1, 2), "drawable", context.getPackageName()));
			}
		} else if (buf.length == 2) {
			// Two parts are year and month when the first part has four characters, which hides
			// the day slots and the day label; otherwise they are month and day, and the year
			// slots and year label are hidden.
			if(buf[0].length() == 4) {
				ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
				iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0, 1), "drawable", context.getPackageName()));
				ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
				iv1.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(1, 2), "drawable", context.getPackageName()));
				ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
				iv2.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(2, 3), "drawable", context.getPackageName()));
				ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
				iv3.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(3, 4), "drawable", context.getPackageName()));
				
				if(buf[1].length() == 1) {
					ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
					iv4.setImageResource(context.getResources().getIdentifier("date_" + "0", "drawable", context.getPackageName()));
					ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
					iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0, 1), "drawable", context.getPackageName()));
				} else {
					ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
					iv4.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0, 1), "drawable", context.getPackageName()));
					ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
					iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(1, 2), "drawable", context.getPackageName()));
				}
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_day_1);
				iv4.setVisibility(View.GONE);
				ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_day_2);
				iv5.setVisibility(View.GONE);
				ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_day_text);
				iv6.setVisibility(View.GONE);
			} else {
				ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
				iv.setVisibility(View.GONE);
				ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
				iv1.setVisibility(View.GONE);
				ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
				iv2.setVisibility(View.GONE);
				ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
				iv3.setVisibility(View.GONE);
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_year_text);
				iv4.setVisibility(View.GONE);
				// In the month-day case the first part is the month and the second the day, each
				// padded with "date_0" when it has one character.
				if(buf[0].length() == 1) {
					ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_1);
					iv5.setImageResource(context.getResources().getIdentifier("date_" + "0", "drawable", context.getPackageName()));
					ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_month_2);
					iv6.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0, 1), "drawable", context.getPackageName()));
				} else {
					ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_1);
					iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0, 1), "drawable", context.getPackageName()));
					ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_month_2);
					iv6.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(1, 2), "drawable", context.getPackageName()));
				}
				if(buf[1].length() == 1) {
					ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_day_1);
					iv5.setImageResource(context.getResources().getIdentifier("date_" + "0", "drawable", context.getPackageName()));
					ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_day_2);
					iv6.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0, 1), "drawable", context.getPackageName()));
				} else {
					ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_day_1);
					iv5.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(0, 1), "drawable", context.getPackageName()));
					ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_day_2);
					iv6.setImageResource(context.getResources().getIdentifier("date_" + buf[1].substring(1, 2), "drawable", context.getPackageName()));
				}
			}
		} else {
			// Any other part count is treated as a bare year: the first part needs at least four
			// characters, and the month and day slots and labels are hidden.
			ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
			iv.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(0, 1), "drawable", context.getPackageName()));
			ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
			iv1.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(1, 2), "drawable", context.getPackageName()));
			ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
			iv2.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(2, 3), "drawable", context.getPackageName()));
			ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
			iv3.setImageResource(context.getResources().getIdentifier("date_" + buf[0].substring(3, 4), "drawable", context.getPackageName()));
			ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
			iv4.setVisibility(View.GONE);
			ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
			iv5.setVisibility(View.GONE);
			ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_month_text);
			iv6.setVisibility(View.GONE);
			ImageView iv7 = (ImageView)calenderView.findViewById(R.id.img_day_1);
			iv7.setVisibility(View.GONE);
			ImageView iv8 = (ImageView)calenderView.findViewById(R.id.img_day_2);
			iv8.setVisibility(View.GONE);
			ImageView iv9 = (ImageView)calenderView.findViewById(R.id.img_day_text);
			iv9.setVisibility(View.GONE);
		}
		return calenderView;
	}
	
	/**
	 * Mirrors getCalenderLayout's slot visibility by part count but fills every visible slot with
	 * the "date_null" drawable. No characters are read, so short parts never throw here and the
	 * date stays hidden.
	 */
	public static View getPreviewCalenderLayout(Context context, String strValue) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View calenderView = vi.inflate(R.layout.row_calender_days, null);
		String[] buf = strValue.split("/");
		if (buf.length == 3) {
			ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
			iv.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
			iv1.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
			iv2.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
			iv3.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			
			ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
			iv4.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
			iv5.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));

			ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_day_1);
			iv6.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv7 = (ImageView)calenderView.findViewById(R.id.img_day_2);
			iv7.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
		} else if (buf.length == 2) {
			// As in getCalenderLayout, a four-character first part means year and month, so only
			// the day slots are hidden.
			if(buf[0].length() == 4) {
				ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
				iv.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
				ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
				iv1.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
				ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
				iv2.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
				ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
				iv3.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
				
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
				iv4.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
				ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
				iv5.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));

				ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_day_1);
				iv6.setVisibility(View.GONE);
				ImageView iv7 = (ImageView)calenderView.findViewById(R.id.img_day_2);
				iv7.setVisibility(View.GONE);
				ImageView iv8 = (ImageView)calenderView.findViewById(R.id.img_day_text);
				iv8.setVisibility(View.GONE);
			} else {
				ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
				iv.setVisibility(View.GONE);
				ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
				iv1.setVisibility(View.GONE);
				ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
				iv2.setVisibility(View.GONE);
				ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
				iv3.setVisibility(View.GONE);
				ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_year_text);
				iv4.setVisibility(View.GONE);
				
				ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_1);
				iv5.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
				ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_month_2);
				iv6.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));

				ImageView iv7 = (ImageView)calenderView.findViewById(R.id.img_day_1);
				iv7.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
				ImageView iv8 = (ImageView)calenderView.findViewById(R.id.img_day_2);
				iv8.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			}
		} else {
			// Any other part count keeps only the four year slots, each showing the placeholder.
			ImageView iv = (ImageView)calenderView.findViewById(R.id.img_year_1);
			iv.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv1 = (ImageView)calenderView.findViewById(R.id.img_year_2);
			iv1.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv2 = (ImageView)calenderView.findViewById(R.id.img_year_3);
			iv2.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv3 = (ImageView)calenderView.findViewById(R.id.img_year_4);
			iv3.setImageResource(context.getResources().getIdentifier("date_" + "null", "drawable", context.getPackageName()));
			ImageView iv4 = (ImageView)calenderView.findViewById(R.id.img_month_1);
			iv4.setVisibility(View.GONE);
			ImageView iv5 = (ImageView)calenderView.findViewById(R.id.img_month_2);
			iv5.setVisibility(View.GONE);
			ImageView iv6 = (ImageView)calenderView.findViewById(R.id.img_month_text);
			iv6.setVisibility(View.GONE);
			ImageView iv7 = (ImageView)calenderView.findViewById(R.id.img_day_1);
			iv7.setVisibility(View.GONE);
			ImageView iv8 = (ImageView)calenderView.findViewById(R.id.img_day_2);
			iv8.setVisibility(View.GONE);
			ImageView iv9 = (ImageView)calenderView.findViewById(R.id.img_day_text);
			iv9.setVisibility(View.GONE);
		}
		return calenderView;
	}
	
	/**
	 * get Data from API. 
	 */
	private static final Handler handlerFree = new Handler() {
		// Receives the API reply started by a Type21 or Type22 click listener; created with the
		// no-argument Handler constructor, it runs on the Looper of the thread that initialized
		// the class. It reads mContext and MenuID, so it relies on the listener having set them
		// before calling getData.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The response body is read from the "RESPONSE" key of the message bundle; if that key
			// is absent getString returns null and null is forwarded.
			mResultData = bundle.getString("RESPONSE");
			
			Intent intent = new Intent(mContext.getApplicationContext(), GoResultView.class);
			// NO_HISTORY keeps the result screen off the back stack, and REORDER_TO_FRONT brings
			// an existing instance of it forward instead of creating another.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("menu_key", MenuID);
			intent.putExtra("menu_preview_flg", "true");
			intent.putExtra("menu_result_data", mResultData);
			// The extra is always sent with a null order id, and MenuID doubles as
			// "free_direct_pay"; together with "menu_preview_flg" set to "true" these are the
			// extras the result screen receives for this request.
			String order_id = null;
			intent.putExtra("billing_order_id",order_id);
			intent.putExtra("free_direct_pay", MenuID);

			((Activity)mContext).startActivity(intent);
			// The flag is cleared only after the result activity is started, which lets the next
			// tap on any row's button send a new request.
			mButtonOnFlag = false;

		}
	};
	

}

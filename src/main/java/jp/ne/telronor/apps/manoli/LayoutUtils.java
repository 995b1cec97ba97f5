/*
 * Builds the row views for menu and person lists. Each getRow method inflates a row layout with no
 * parent, picks a drawable by name at run time through Resources.getIdentifier (0 means not
 * found), sets the title and wires a click listener. Several methods fall back to
 * style_btn_title00 and return null if even that is missing. Clicks end in startActivityForResult
 * on InputView or EditPersonView, so the context given to any row with a listener must be an
 * Activity. getRowMenuView first gates three categories behind install, review or follow dialogs,
 * while getRowFreeMenuView and getRowSPMenuView show a key image and attach no listener when
 * FreeMenuUtils reports the menu as not open.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds only static helpers and no state, so rows can be built from any Activity without an
 * instance.
 */
public class LayoutUtils {
	/**
	 * Maps a badge code from AppConst to a drawable id by name. An unknown code matches no case
	 * and returns 0, as does a name getIdentifier cannot find, and callers read 0 as no badge.
	 * Example: BADGE_HOT gives the id of uranavi_hot_2x.
	 */
	static public int getBadgeResourceID(Context context, int badge) {
		int resId = 0;
		switch(badge) {
		case AppConst.BADGE_NEW:
			resId = context.getResources().getIdentifier("uranavi_new_2x", "drawable", context.getPackageName());
			break;
		case AppConst.BADGE_HOT:
			resId = context.getResources().getIdentifier("uranavi_hot_2x", "drawable", context.getPackageName());
			break;
		case AppConst.BADGE_OSUSUME:
			resId = context.getResources().getIdentifier("uranavi_osusume_2x", "drawable", context.getPackageName());
			break;
		case AppConst.BADGE_ICHIOSHI:
			resId = context.getResources().getIdentifier("uranavi_ichioshi_2x", "drawable", context.getPackageName());
			break;
		case AppConst.BADGE_NINKI:
			resId = context.getResources().getIdentifier("uranavi_ninki_2x", "drawable", context.getPackageName());
			break;
		case AppConst.BADGE_TEIBAN:
			resId = context.getResources().getIdentifier("uranavi_teiban_2x", "drawable", context.getPackageName());
			break;
		}
		return resId;
	}
	
	/**
	 * Inflates the heading row and puts menu_lead into its text_lead view; no listener is
	 * attached, so the row is display only.
	 */
	static public View getRowMenuLeadView(final Context context, String menu_lead){
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the view is detached and the caller must add it to a
		// container itself.
		rowView = vi.inflate(R.layout.row_menu_lead, null);
		TextView tv = (TextView)rowView.findViewById(R.id.text_lead);	
		tv.setText(menu_lead);
		return rowView;
	}
	
	/**
	 * Builds a normal menu row whose button background is chosen by category. For category 3 it
	 * looks up style_btn_title3, then falls back to style_btn_title00, and it returns null when
	 * neither exists, so callers must handle a null row.
	 */
	static public View getRowMenuView(final Context context
			, final TableMenu menu
			, final int requestCode){
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.row_menu, null);
		
		Functions.debuglog("LayoutUtils", " menu.getCategoryId:" + menu.getCategoryId());
		Functions.debuglog("LayoutUtils", " menu.getMenuId:" + menu.getMenuId());
		
		int resId = context.getResources().getIdentifier("style_btn_title" + String.valueOf(menu.getCategoryId()), "drawable", context.getPackageName());
		if(resId == 0){
			Functions.debuglog( "getRowMenuView", "style_btn_title" + String.valueOf(menu.getCategoryId()) + " not found" );
			resId = context.getResources().getIdentifier("style_btn_title00","drawable",context.getPackageName());
			if(resId == 0)
				return null;
		}
		Button btn = (Button)rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resId);
		
		ExTextView textMenu = (ExTextView)rowView.findViewById(R.id.text_menu);
		textMenu.setText(menu.getMenuTitle());	
		
		// button_menu is the same view as btn above, so the listener lands on the button whose
		// background was just set.
		Button buttonMenu = (Button)rowView.findViewById(R.id.button_menu);
    	buttonMenu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The gated categories are tested in order: limited-free while the exclusive app
				// is not installed, review while not yet reviewed, follow while not yet followed.
				// Once its check passes, a gated menu reaches the final else and opens InputView
				// like any other menu.
				if(menu.getCategoryId() == AppConst.GenteiCategoryID && !Functions.isInstalled(context, menu.getExclusiveUseAppid())){
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setTitle("限定無料メニュー");
					alertBuilder.setMessage("指定の【無料アプリ】をインストールすると、無料で占うことができるようになります。");
					alertBuilder.setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The store link goes to Functions.startApp together with the
							// exclusive app id and the request code converted to a string.
							String link = Functions.getStoreRedirectUrl(menu.getExclusiveUseAppid(), "gentei");
							Functions.startApp(context, menu.getExclusiveUseAppid(), link, null, Integer.toString(requestCode));
						}
					});
					alertBuilder.setNegativeButton("キャンセル", null);
					alertBuilder.create().show();
				}else if(menu.getCategoryId() == AppConst.ReviewCategoryID && !Functions.isStoreReview(context)){
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setTitle("☆５でロック解除");
					alertBuilder.setMessage("レビューしていただくと、無料で占うことができるようになります。");
					alertBuilder.setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is saved as soon as the positive button is tapped, before
							// the store page is launched.
							Functions.saveStoreReview(context, true);
							Uri uri = Uri.parse(Functions.getStoreRedirectUrl("jp.ne.telronor.apps.manoli",""));
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
							// the application context, not from an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.getApplicationContext().startActivity(intent);
							try{
								// The thread waits 3000 ms, then shows the thank-you dialog on the
								// UI thread: onClick returns at once, and the dialog appears about
								// 3 s after the link was opened, unless the screen has closed.
								Thread tr = new Thread(){
									@Override
									public void run() {
										super.run();
										try {
											// An interrupted sleep is swallowed, so in that case
											// the dialog can appear early.
											sleep(3000);
										} catch (Exception e) {
										}
										((Activity) context).runOnUiThread(new Runnable() {
											public void run() {
												// Returns when the Activity is finishing, which
												// avoids showing a dialog on a closing window.
												if (((Activity) context).isFinishing()) return;
												AlertDialog.Builder builder = new AlertDialog.Builder(context);
												builder.setTitle("ありがとうございます！");
												builder.setMessage("今後とも「" + context.getString(R.string.app_name) + "」をよろしくお願いします。");
												builder.setPositiveButton("OK", null).show();
											}
										});
									}
								};
								tr.start();
							}catch(Exception e){
								
							}
						}
					});
					alertBuilder.setNegativeButton("キャンセル", null);
					alertBuilder.create().show();
				}else if(menu.getCategoryId() == AppConst.TwitterCategoryID && !Functions.isTwitterFollow(context)){
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setTitle("Twitter連動メニュー");
					alertBuilder.setMessage("フォローしていただくと、無料で占うことができるようになります。");
					alertBuilder.setPositiveButton("フォローする", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The follow flag is saved before either link is opened, and it stays
							// saved even if opening the link throws, because the launch has its
							// own try block.
							Functions.saveTwitterFollow(context, true);
							try{
								if(Functions.isInstalled(context, "com.twitter.android")){
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("twitter://user?screen_name=example_account"));
									context.startActivity(intent);
								}else{
									Functions.startApp(context, "", "https://mobile.twitter.com/example_account", "", "");
								}
							}catch(Exception e1){
								
							}
							try{
								// The thread waits 3000 ms, then shows the thank-you dialog on the
								// UI thread: onClick returns at once, and the dialog appears about
								// 3 s after the link was opened, unless the screen has closed.
								Thread tr = new Thread(){
									@Override
									public void run() {
										super.run();
										try {
											sleep(3000);
										} catch (Exception e) {
										}
										((Activity) context).runOnUiThread(new Runnable() {
											public void run() {
												if (((Activity) context).isFinishing()) return;
												AlertDialog.Builder builder = new AlertDialog.Builder(context);
												builder.setTitle("ありがとうございます！");
												builder.setMessage("今後とも「" + context.getString(R.string.app_name) + "」をよろしくお願いします。");
												builder.setPositiveButton("OK", null).show();
											}
										});
									}
								};
								tr.start();
							}catch(Exception e1){
								
							}
						}
					});
					alertBuilder.setNegativeButton("キャンセル", null);
					alertBuilder.create().show();
				}else{
					// Every ungated click ends here. InputView gets the menu id under menu_key,
					// plus the tracking tag for requestCode under tracking_prev when the lookup
					// succeeds.
					Intent intent = new Intent(context.getApplicationContext(), InputView.class);
					intent.putExtra("menu_key", menu.getMenuId());
					try{
						// A failing lookup is only logged, and the intent is still sent without
						// tracking_prev.
						intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
					}catch(Exception e){
						Functions.debuglog("LayoutUtils getRowMenuView", "no Tracking Tag. Requestcd is:" + requestCode);
					}
					((Activity)context).startActivityForResult(intent, requestCode);
				}
			}
		});
		// The badge is applied last. A 0 from getBadgeResourceID leaves image_badge as it was
		// inflated.
		resId = getBadgeResourceID(context, menu.getBadgeFlg());
		if(resId != 0){
			ImageView iv = (ImageView)rowView.findViewById(R.id.image_badge);
			iv.setImageResource(resId);
		}
		return rowView;
	}
	/**
	 * Variant of the normal row with a fixed style_btn_marriage background, no title text, no
	 * gating and no badge. It returns null when that drawable is missing.
	 */
	static public View getRowMenuPay03View(final Context context
			, final TableMenu menu
			, final int requestCode) {
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.row_menu, null);
		
		Functions.debuglog("LayoutUtils", " menu.getCategoryId:" + menu.getCategoryId());
		int resId = context.getResources().getIdentifier("style_btn_marriage", "drawable", context.getPackageName());
		if(resId == 0){
			Functions.debuglog( "getRowMenuView", "style_btn_title" + String.valueOf(menu.getCategoryId()) + " not found" );
			resId = context.getResources().getIdentifier("style_btn_marriage","drawable",context.getPackageName());
			if(resId == 0)
				return null;
		}
		Button btn = (Button)rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resId);
		
		Button buttonMenu = (Button)rowView.findViewById(R.id.button_menu);
    	buttonMenu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(context.getApplicationContext(), InputView.class);
				intent.putExtra("menu_key", menu.getMenuId());
				try{
					intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
				}catch(Exception e){
					Functions.debuglog("LayoutUtils getRowMenuView", "no Tracking Tag. Requestcd is:" + requestCode);
				}
				((Activity)context).startActivityForResult(intent, requestCode);
			}
		});
		return rowView;
	}

	/**
	 * Builds a free-menu row. The menu id decides between a plain row and a daily-menu row, and
	 * FreeMenuUtils decides whether a daily row is open.
	 */
	static public View getRowFreeMenuView(final Context context
			, final TableMenu menu
			, final int requestCode) {
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.row_menu_free, null);
		
		Functions.debuglog("LayoutUtils", " menu.getMenuId:" + menu.getMenuId());
		Functions.debuglog("LayoutUtils", " menu.getCategoryId:" + menu.getCategoryId());
		
		boolean open_menu = true;
		int resId = 0;
		int num = 0;
		//メニューIDの5～6桁目が1～10なら日替わりメニュー
		try{
			// An id with "07" in positions 4 to 5 gives num 7, a daily menu, while "15" gives a
			// plain row with the category's style_btn_title drawable. A short or non-numeric id
			// throws and is caught. That leaves num 0, resId 0 and the row_menu_free layout, so
			// the title00 fallback below applies.
			num = Integer.parseInt(menu.getMenuId().substring(4, 6));
			if(num < 1 || num > 10){
				resId = context.getResources().getIdentifier("style_btn_title" + String.valueOf(menu.getCategoryId()), "drawable", context.getPackageName());
			}else{
				// Re-inflates with row_menu_free_sp, replacing the row_menu_free view, so every
				// later findViewById works on the daily layout.
				rowView = vi.inflate(R.layout.row_menu_free_sp, null);
				// A closed day N uses free_dayN_none_2x and gets no listener; an open day uses
				// style_btn_title_free_dayN.
				if(!FreeMenuUtils.isEnabled(context, menu.getMenuId())){
					open_menu = false;
					resId = context.getResources().getIdentifier("free_day" + num + "_none_2x","drawable",context.getPackageName());
				}else{
					resId = context.getResources().getIdentifier("style_btn_title_free_day"+num,"drawable",context.getPackageName());
				}
			}
		}catch(Exception e){
			
		}
		if(resId == 0){
			Functions.debuglog("getRowMenuView", "style_btn_title" + String.valueOf(menu.getCategoryId()) + " not found");
			resId = context.getResources().getIdentifier("style_btn_title00","drawable",context.getPackageName());
			if(resId == 0)
				return null;
		}
		Button btn = (Button)rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resId);
		
		ExTextView textMenu = (ExTextView)rowView.findViewById(R.id.text_menu);
		textMenu.setText(menu.getMenuTitle());
		
		// Only open rows get a click listener. A closed daily row shows key_2x in image_lock
		// instead and does nothing when tapped.
		if(open_menu){
			Button buttonMenu = (Button)rowView.findViewById(R.id.button_menu);
	    	buttonMenu.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Only the limited-free gate applies here; review and follow categories go
					// straight to InputView.
					if(menu.getCategoryId() == AppConst.GenteiCategoryID && !Functions.isInstalled(context, menu.getExclusiveUseAppid())){
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
						alertBuilder.setTitle("限定無料メニュー");
						alertBuilder.setMessage("指定の【無料アプリ】をインストールすると、無料で占うことができるようになります。");
						alertBuilder.setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String link = Functions.getStoreRedirectUrl(menu.getExclusiveUseAppid(), "gentei");
								Functions.startApp(context, menu.getExclusiveUseAppid(), link, null, Integer.toString(requestCode));
							}
						});
						alertBuilder.setNegativeButton("キャンセル", null);
						alertBuilder.create().show();
					}else{
						Intent intent = new Intent(context.getApplicationContext(), InputView.class);
						intent.putExtra("menu_key", menu.getMenuId());
						try{
							intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
						}catch(Exception e){
							Functions.debuglog("LayoutUtils getRowMenuView", "no Tracking Tag. Requestcd is:" + requestCode);
						}
						((Activity)context).startActivityForResult(intent, requestCode);
					}
				}
			});
		}else{
			resId = context.getResources().getIdentifier("key_2x", "drawable", context.getPackageName());
			ImageView iv = (ImageView)rowView.findViewById(R.id.image_lock);
			iv.setImageResource(resId);
		}
		// The new badge needs both FreeMenuUtils checks. The test num <= 10 excludes plain rows
		// numbered above 10, but it admits daily rows and any row with num below 1, including a
		// failed parse that left num at 0.
		if(FreeMenuUtils.isEnabled(context, menu.getMenuId())){
			if(FreeMenuUtils.isNew(context, menu.getMenuId())){
				if(num <= 10){
					resId = context.getResources().getIdentifier("free_new_2x", "drawable", context.getPackageName());
					if(resId != 0){
						ImageView iv = (ImageView)rowView.findViewById(R.id.image_badge);
						iv.setImageResource(resId);
					}
				}
			}
		}
		return rowView;
	}
	
	/**
	 * Builds the special free-menu row. While FreeMenuUtils.getNextOpenMenuID returns a non-null
	 * id, the row is locked with tokuten_none_2x, a masked title and the key image. Only a null id
	 * gives the open style_btn_title_free_sp button.
	 */
	static public View getRowSPMenuView(final Context context
			, final TableMenu menu
			, final int requestCode) {
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.row_menu, null);
		
		boolean open_menu = true;
		int resId = 0;
		// An exception here leaves open_menu true and resId 0, so the row falls back to
		// style_btn_title00 and stays clickable.
		try{
			String spid = FreeMenuUtils.getNextOpenMenuID(context);
			if(spid != null){
				open_menu = false;
				resId = context.getResources().getIdentifier("tokuten_none_2x","drawable",context.getPackageName());
			}
			else{
				resId = context.getResources().getIdentifier("style_btn_title_free_sp","drawable",context.getPackageName());
			}
		}catch(Exception e){
			
		}
		if(resId == 0){
			Functions.debuglog( "getRowMenuView", "style_btn_title108 not found");
			resId = context.getResources().getIdentifier("style_btn_title00","drawable",context.getPackageName());
			if(resId == 0)
				return null;
		}
		Button btn = (Button)rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resId);
		
		ExTextView textMenu = (ExTextView)rowView.findViewById(R.id.text_menu);
		textMenu.setText(menu.getMenuTitle());
		
		if(open_menu){
			Button buttonMenu = (Button)rowView.findViewById(R.id.button_menu);
	    	buttonMenu.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent(context.getApplicationContext(), InputView.class);
					intent.putExtra("menu_key", menu.getMenuId());
					try{
						intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
					}catch(Exception e){
						Functions.debuglog("LayoutUtils getRowMenuView", "no Tracking Tag. Requestcd is:" + requestCode);
					}
					((Activity)context).startActivityForResult(intent, requestCode);
				}
			});
		}else{
			// Overwrites the real title set above, so a locked menu's name is hidden.
			textMenu.setText("？？？？？？？？");
			resId = context.getResources().getIdentifier("key_2x", "drawable", context.getPackageName());
			ImageView iv = (ImageView)rowView.findViewById(R.id.image_lock);
			iv.setImageResource(resId);
		}
		
		return rowView;
	}
	
	/**
	 * Continuation-menu row with the style_btn_title00 background and no fallback, gating or
	 * badge. If that drawable is missing, resId 0 makes setBackgroundResource clear the background
	 * rather than returning null.
	 */
	static public View getRowTsuzukiMenuView(final Context context
			, final TableMenu menu
			, final int requestCode) {
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.row_menu_tsuzuki, null);
		
		int resId = context.getResources().getIdentifier("style_btn_title00","drawable",context.getPackageName());
		Button btn = (Button)rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resId);
		
		ExTextView textMenu = (ExTextView)rowView.findViewById(R.id.text_menu);
		textMenu.setText(menu.getMenuTitle());
		
		Button buttonMenu = (Button)rowView.findViewById(R.id.button_menu);
    	buttonMenu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(context.getApplicationContext(), InputView.class);
				intent.putExtra("menu_key", menu.getMenuId());
				try{
					intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(requestCode));
				}catch(Exception e){
					Functions.debuglog("LayoutUtils getRowMenuView", "no Tracking Tag. Requestcd is:" + requestCode);
				}
				((Activity)context).startActivityForResult(intent, requestCode);
			}
		});
		return rowView;
	}
	
	/**
	 * Row for the first person. Its edit button opens EditPersonView with request code 2, which is
	 * fixed rather than passed in, so the caller's onActivityResult must match on 2.
	 */
	static public View getRowInputPerson1View(final Context context, final Person person){
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.row_input_person1, null);
		Button btn = (Button)rowView.findViewById(R.id.button_edit_person);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(), EditPersonView.class);
				// Concatenating with "" stores the person number as a String extra, not an int.
				intent.putExtra("editPersonNumber", "" + person.getPersonNo());
				Functions.debuglog("layoutUtils", "Global.PERSON_NO:" + person.getPersonNo());
				((Activity)context).startActivityForResult(intent, 2);
			}
		});
		return rowView;
	}
	
	/**
	 * Same as getRowInputPerson1View except that it inflates row_input_person2; the edit button,
	 * extra and request code 2 are identical.
	 */
	static public View getRowInputPerson2View(final Context context, final Person person){
		View rowView = null;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.row_input_person2, null);
		Button btn = (Button)rowView.findViewById(R.id.button_edit_person);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(), EditPersonView.class);
				intent.putExtra("editPersonNumber", "" + person.getPersonNo());
				Functions.debuglog("layoutUtils", "Global.PERSON_NO:" + person.getPersonNo());
				((Activity)context).startActivityForResult(intent, 2);
			}
		});
		return rowView;
	}
}

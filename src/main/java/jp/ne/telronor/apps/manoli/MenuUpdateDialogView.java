/*
 * Runs a menu refresh behind dialogs: onCreate checks the info JSON from the intent or the
 * "info_json" preference and either finishes or shows a confirmation whose OK button starts
 * APIMenuClient with handlerMenu as the reply target. handlerMenu parses the response, rewrites
 * the app info row and the menu and subtitle tables, then shows a completion or error dialog that
 * finishes the activity. The update flag kept by MenuUpdateUtils is set to "true" when the user
 * confirms and back to "false" on each early exit in onCreate and after a successful write.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;

public class MenuUpdateDialogView extends Activity {

	/**
	 * The context and the progress dialog belong to this instance. The maps and mMessage below are
	 * static, so they are shared by all instances of this activity. mMessage is reset in onCreate.
	 */
	private Context mContext;
	private static final int DIALOG_ID_CONFIRM = 1;
	private static final int DIALOG_ID_FINISH = 2;
	private ProgressDialog progressDialog;

	private static Map<String, Map<String, String>> menuJsonValue = null;
	private static Map<String, Map<String, Map<String, String>>> subtitleJsonValue = null;
	private static Map<String, Map<String, String>> infoJsonValue = null;
	private static String mMessage = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_update_dialog);

		// initialize
		mContext = this;

		// The text "null" is treated like a missing extra, so the confirmation gets no prefix.
		mMessage = getIntent().getStringExtra("menu_update_msg");
		if (mMessage == null || mMessage.equals("null")) {
			mMessage = "";
		}

		// The intent extra wins; the saved preference is only a fallback.
		String info_json_value = getIntent().getStringExtra("info_json_value");

		if (info_json_value == null) {
			info_json_value = PreferenceUtils.getString(mContext, "info_json");
		}
		Functions.debuglog("MenuUpdateDialogView", "INFO_JSON_VALUE:"
				+ info_json_value);

		try {
			// Any exception here, such as a response with no "control" map, is caught below and
			// ends the activity just like an error code other than "0".
			infoJsonValue = UranaiAPI.convertFromJson(info_json_value);

			String json_error = infoJsonValue.get("control").get("error");
			Functions.debuglog("MenuUpdateDialogView", "json_error:"
					+ json_error);

			if (json_error == null || !json_error.equals("0")) {
				Functions.debuglog("MenuUpdateDialogView", "eeeeeeeeeeeeeeeeee");
				MenuUpdateUtils.saveUpdateFlg(mContext, String.valueOf(false));
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Functions.debuglog("MenuUpdateDialogView", "ffffffffffffffffffff");

			MenuUpdateUtils.saveUpdateFlg(mContext, String.valueOf(false));
			finish();
			return;
		}

		// Without a connection the user only sees an alert, and its OK clears the flag and
		// finishes.
		if (Functions.isConnected(mContext.getApplicationContext())) {
			showDialog(DIALOG_ID_CONFIRM);
		} else {
			Functions.alertDialog(mContext, getString(R.string.error_msg_connect),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MenuUpdateUtils.saveUpdateFlg(mContext,
									String.valueOf(false));
							finish();
						}
					});

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_CONFIRM:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Appends to the static text: a message "A" becomes "A", a newline and the fixed
			// notice, while an empty message yields the notice alone.
			if (mMessage != null && mMessage.length() > 0) {
				mMessage += "\n";
			}

			mMessage += "メニュー情報を更新します。";
			builder.setMessage(mMessage);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The flag is stored as "true" before the request, and only a
							// successful write in handlerMenu resets it, so it stays "true" when
							// the reply cannot be stored.
							MenuUpdateUtils.saveUpdateFlg(mContext,
									String.valueOf(true));

							dialog.dismiss();
							progressDialog = ProgressDialog.show(mContext,
									"メニュー情報更新中。", "しばらくお待ち下さい。");

							// The reply comes back as a Message whose data carries the body under
							// "RESPONSE", which handlerMenu reads.
							APIMenuClient menuClient = new APIMenuClient(
									mContext);
							menuClient.getData(handlerMenu);
						}
					});
			builder.setCancelable(false);
			dialog = builder.create();

			break;
		case DIALOG_ID_FINISH:
			// A TextView with white 18sp text and side padding is used as the dialog body instead
			// of setMessage.
			TextView tv = new TextView(this);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setText("メニューの更新が完了しました。");
			tv.setPadding(10, 0, 10, 0);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
			builder2.setView(tv);
			builder2.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							finish();
						}
					});
			builder2.setCancelable(false);
			dialog = builder2.create();

			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Created with the activity, so replies are handled on the activity's thread; it dismisses
	 * progressDialog, which is assigned only in the OK handler, so replies are expected only after
	 * that dialog is shown.
	 */
	private final Handler handlerMenu = new Handler() {
		// handles a message.
		public void handleMessage(Message msg) {

			String responeMsg = msg.getData().getString("RESPONSE");
			boolean updated = false;
			Functions.debuglog("MainView", "handlerMenu");
			Functions.debuglog("MainView", msg.getData().getString("RESPONSE"));

			try {
				if (menuJsonValue != null) {
					menuJsonValue.clear();
				}

				if (subtitleJsonValue != null) {
					subtitleJsonValue.clear();
				}

				menuJsonValue = UranaiAPI.convertFromMenuJson(responeMsg);
				subtitleJsonValue = UranaiAPI
						.convertFromMenuJsonSubtitle(responeMsg);

				DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(
						mContext);

				// A missing app info row is inserted first so the following update has a row to
				// change.
				TableAppInfo appInfo = dataBaseHelperApp.getAppInfo();

				if (appInfo == null) {
					appInfo = new TableAppInfo();

					dataBaseHelperApp.insertAppInfo(appInfo);
				}

				// The timestamp comes from the info JSON checked in onCreate, not from the menu
				// response.
				appInfo.setMenuLastUpdate(infoJsonValue.get("app_info").get(
						"menu_last_update"));

				long result = dataBaseHelperApp.updateAppInfo(appInfo);

				// A zero result from updateAppInfo skips the whole rewrite and leaves updated
				// false, so the error alert is shown.
				if (result != 0) {
					String _msg = menuJsonValue.get("control").get("menu_msg");

					PreferenceUtils.saveString(mContext, "menulist_message",
							_msg);
					Functions.debuglog("MenuUpdateDialogView", "menu_msg:"
							+ _msg);

					String tokusyuImageUrl = menuJsonValue.get("control").get(
							"tokusyu_image_url");

					PreferenceUtils.saveString(mContext,
							"tokusyu_image_url", tokusyuImageUrl);
					Functions.debuglog("MenuUpdateDialogView",
							"tokusyu_image_url:" + tokusyuImageUrl);

					// tags lists the menu keys, separated by "/". The map also holds "control", so
					// size - 1 is expected. A mismatch is only logged, and a key with no entry is
					// skipped.
					String[] menuKeys = menuJsonValue.get("control").get("tags")
							.split("/");

					if (menuKeys.length != (menuJsonValue.size() - 1)) {
						Functions.debuglog("MenuUpdateDialogView",
								"menu tags size error:" + menuJsonValue.size()
										+ " length:" + menuKeys.length);
					}

					// Subtitle ids run on across all menus: menus with 3 and 2 subtitles get ids
					// 0-2 and 3-4.
					int subtitle_cnt = 0;

					ArrayList<TableMenu> menuList = new ArrayList<TableMenu>();
					ArrayList<TableSubtitle> subtitleList = new ArrayList<TableSubtitle>();

					for (int i = 0; i < menuKeys.length; i++) {
						if (!menuKeys[i].equals("control") && menuJsonValue.get(menuKeys[i]) != null) {
							Functions.debuglog("MainView", "menu id:"
									+ menuJsonValue.get(menuKeys[i]).get("MENU_ID"));

							// A failing field before menuList.add, such as a CATEGORY_ID that is
							// not an integer, drops that menu; a failing subtitle keeps the menu
							// and the subtitles already added and drops the rest of that menu's
							// subtitles. Both are only logged.
							try {
								TableMenu tableMenu = new TableMenu();

								// The id is the key's position in tags, so skipped keys leave gaps
								// in the ids.
								tableMenu.setId(i);
								tableMenu.setMenuId(menuJsonValue.get(menuKeys[i])
										.get("MENU_ID"));
								tableMenu.setMenuTitle(menuJsonValue.get(
										menuKeys[i]).get("MENU_TITLE"));
								tableMenu.setMenuLead(menuJsonValue.get(
										menuKeys[i]).get("MENU_LEAD"));
								tableMenu.setCategoryId(Integer
										.parseInt(menuJsonValue.get(menuKeys[i])
												.get("CATEGORY_ID")));
								tableMenu.setLayoutCategoryId(Integer
										.parseInt(menuJsonValue.get(menuKeys[i])
												.get("LAYOUT_CATEGORY_ID")));
								tableMenu.setInputLayoutType(Integer
										.parseInt(menuJsonValue.get(menuKeys[i])
												.get("INPUT_LAYOUT_TYPE")));
								tableMenu.setPayPrice(Integer
										.parseInt(menuJsonValue.get(menuKeys[i])
												.get("PAY_PRICE")));
								tableMenu.setBadgeFlg(Integer
										.parseInt(menuJsonValue.get(menuKeys[i])
												.get("BADGE_FLG")));
								tableMenu.setExclusiveUseAppid(menuJsonValue
										.get(menuKeys[i]).get("EXCLUSIVE_USE_APPID"));

								menuList.add(tableMenu);

								// A menu key with no subtitle map fails at the iterator call and
								// is caught below, after the menu itself was added.
								Map<String, Map<String, String>> subtitleJsonValues = subtitleJsonValue
										.get(menuKeys[i]);

								Iterator<Entry<String, Map<String, String>>> itr = subtitleJsonValues
										.entrySet().iterator();
								while (itr.hasNext()) {
									TableSubtitle tableSubtitle = new TableSubtitle();
									Entry<String, Map<String, String>> entry = itr
											.next();

									tableSubtitle.setId(subtitle_cnt);
									tableSubtitle.setMenuId(menuJsonValue
											.get(menuKeys[i]).get("MENU_ID"));
									tableSubtitle.setSubNo(Integer
											.parseInt(subtitleJsonValues.get(
													entry.getKey()).get(
													"SUB_NO")));
									tableSubtitle.setSubTitle(subtitleJsonValues
											.get(entry.getKey()).get("SUBTITLE"));

									// An empty LAYOUT_TYPE or PREVIEW_LAYOUT_TYPE leaves that
									// field unset instead of failing the parse.
									if (subtitleJsonValues.get(entry.getKey())
											.get("LAYOUT_TYPE")
											.length() > 0) {
										tableSubtitle
												.setLayoutType(Integer
														.parseInt(subtitleJsonValues
																.get(entry
																		.getKey())
																.get("LAYOUT_TYPE")));
									}

									if (subtitleJsonValues.get(entry.getKey())
											.get("PREVIEW_LAYOUT_TYPE")
											.length() > 0) {
										tableSubtitle
												.setPreviewLayoutType(Integer
														.parseInt(subtitleJsonValues
																.get(entry
																		.getKey())
																.get("PREVIEW_LAYOUT_TYPE")));
									}

									subtitleList.add(tableSubtitle);

									subtitle_cnt++;

									Functions
											.debuglog(
													"MainView",
													"subtitle key:"
															+ entry.getKey()
															+ " sub_no:"
															+ subtitleJsonValues
																	.get(entry
																			.getKey())
																	.get("SUB_NO"));
								}
							} catch (Exception e) {
								Functions.debuglog("MainView",
										"e:" + e.getMessage());
							}

						}
					}

					Functions.debuglog("MainView", "menuList len:"
							+ menuList.size());

					// Each table is cleared just before its new list is written.
					dataBaseHelperApp.clearTable("menu");
					Functions.debuglog("MainView", "menu cleared");

					dataBaseHelperApp.setMenuList(menuList);

					Functions.debuglog("MainView", "subtitleList len:"
							+ subtitleList.size());

					dataBaseHelperApp.clearTable("subtitle");
					Functions.debuglog("MainView", "subtitleList cleared");

					dataBaseHelperApp.setSubtitleList(subtitleList);

					Functions.debuglog("MainView", "menu update finsh");

					MenuUpdateUtils.saveUpdateFlg(mContext,
							String.valueOf(false));
					updated = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs even after a JSONException, so the progress dialog still closes and the
				// error alert is shown; an IllegalArgumentException from dismissing or showing is
				// swallowed.
				try {
					progressDialog.dismiss();
					Functions.debuglog("MenuUpdateDialogView", "Dialog create");

					// Only a menu that was written is reported as updated.
					if (updated) {
						showDialog(DIALOG_ID_FINISH);
					} else {
						Functions.alertDialog(mContext, getString(R.string.error_msg_data),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
					}
				} catch (IllegalArgumentException e) {
				}
			}
		}
	};

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onStop() {
		Functions.debuglog("MenuUpdateDialogView", "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Functions.debuglog("MenuUpdateDialogView", "onDestroy");
		super.onDestroy();
	}
}

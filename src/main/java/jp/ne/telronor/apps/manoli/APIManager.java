/*
 * Drives the app's start. getInfo fetches the info JSON, and handlerInfo stores it, records
 * notices and the new badge, then either offers a recommended-app dialog or goes straight to the
 * menu step. On the dialog path a worker thread asks the banner API, and handlerNewApp downloads
 * the image before showing the dialog; each failure there takes the cancel path, so both buttons
 * and those failures end in the same menu step. The menu step starts the menu-update screen when
 * the server's menu_last_update differs from the stored one, and otherwise opens the menu list and
 * finishes the current activity. handlerMenu parses a menu response, rewrites the menu and
 * subtitle tables and clears the update flag; context, the info client and parsed JSON live in
 * static fields, so a newer instance replaces them for all.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;

public class APIManager {

    private Activity mActivity;
    private static ProgressDialog progressDialog;
    /**
     * Static, so it is shared by every instance and by the handlers; the constructor sets it and
     * onDestroy nulls it, and handlerInfo and the dialog buttons check for null before using it.
     */
    private static Context mContext;
    private static boolean enable_info = true;
    /**
     * Raw body of the last info response, which updateMenu hands to the menu-update screen.
     */
    private static String infoJsonString = null;
    /**
     * Parsed info response by section ("app_info", "portal_info", "new_info", "new_app") and then
     * key; handlerMenu reads menu_last_update from it, so an info reply must have been handled
     * before a menu reply.
     */
    private static Map<String, Map<String, String>> infoJsonValue = null;
    private static Map<String, Map<String, String>> menuJsonValue = null;
    /**
     * Subtitle data keyed by menu key, then subtitle key, then field name.
     */
    private static Map<String, Map<String, Map<String, String>>> subtitleJsonValue = null;
    private NewAppPushDialogFragment mDialogFragment;
    /**
     * Set in handlerInfo before the banner request starts, so the cancel runnable in handlerNewApp
     * finds the listener of the current dialog.
     */
    private View.OnClickListener mNewAppCancel;
    /**
     * May be null; then the new-badge icon is simply not switched.
     */
    private ImageView mImgUranavi;
    private static APIInfoClient infoClient;
    private static TableAppInfo appInfo;
    private static FragmentManager mFragmentManager;

    //コンストラクタ
    public APIManager(Context context, ImageView iv, FragmentManager fragmentManager){
        // Each new instance rebuilds the info client, so its parameters reflect the preferences at
        // construction time.
        mContext = context;
        enable_info = true;
        infoClient = new APIInfoClient(mContext);
        mImgUranavi = iv;
        mFragmentManager = fragmentManager;
    }
    /**
     * Only the context is cleared; replies still in flight then stop at the null checks in
     * handlerInfo and the dialog buttons.
     */
    public void onDestroy(){
        Functions.debuglog("APIManager", "onDestroy");
        mContext = null;
    }

    /**
     * Starts the info request; the reply is handled in handlerInfo.
     */
    public void getInfo(){
        if (enable_info) infoClient.getData(handlerInfo);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the manager, and its handleMessage runs there.
     */
    private final Handler handlerInfo = new Handler() {
        public void handleMessage(Message msg) {
            String responeMsg;
            // This starts as the current time. If current_time fails to parse below, the
            // swallowed exception leaves it at now, with the time of day kept.
            final Calendar calendar_check = Calendar.getInstance();

            enable_info = true;
            // A reply that arrives after onDestroy finds no context and is dropped.
            if (mContext == null) return;
            Functions.debuglog("APIManager", "handlerInfo step1");
            // The reply body arrives under the "RESPONSE" key of the message data.
            responeMsg = msg.getData().getString("RESPONSE");
            Functions.debuglog("APIManager", "handlerInfo");
            Functions.debuglog("APIManager", msg.getData().getString("RESPONSE"));
            // JSONの変換
            try{
                if (infoJsonValue !=null) infoJsonValue.clear();
                infoJsonString = responeMsg;
                // convertFromJson throws JSONException on a bad body; the catch at the end then
                // opens the menu list and none of the steps below run.
                infoJsonValue = UranaiAPI.convertFromJson(responeMsg);

                Functions.debuglog("APIManager", "JSON uranavi new:" + infoJsonValue.get("portal_info").get("new"));
                Functions.debuglog("APIManager", "JSON menu_last_update:"+infoJsonValue.get("app_info").get("menu_last_update"));

                // infoを保存
                PreferenceUtils.saveString(mContext,"info_json",responeMsg);

                // 新着バッジの状態を保存
                UranaviUtils.saveNewBadge(mContext, infoJsonValue.get("portal_info").get("new"));

                // 新着がある場合はアイコンを切り替える
                if (mImgUranavi != null && UranaviUtils.getNewBadge(mContext).equals("1"))
                    mImgUranavi.setImageResource(mContext.getResources().getIdentifier("uranavi_mkb_2_2x", "drawable", mContext.getPackageName()));

                // The stored app-info row holds the menu_last_update of the last saved menu; null
                // means no row exists yet, which the menu checks below treat as needing an update.
                DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);

                TableAppInfo appInfo = dataBaseHelperApp.getAppInfo();
                if (appInfo == null) Functions.debuglog("APIManager","appInfo:null");

                Functions.debuglog("APIManager", "JSON menu_last_update:"+infoJsonValue.get("app_info").get("menu_last_update"));

                // メンテナンスなどお知らせが届いているか
                if (infoJsonValue.get("new_info").get("info_id") != null &&
                        !infoJsonValue.get("new_info").get("info_id").equals("")){
                    // A non-empty info_id is written once per id: an existing notice gets the new
                    // title and text, otherwise a row is added, so the same id sent on every start
                    // does not add rows.
                    DataBaseHelperNotice dataBaseHelperNotice = new DataBaseHelperNotice(mContext);

                    // すでにお知らせIDが登録されているか
                    if(dataBaseHelperNotice.existNotice(infoJsonValue.get("new_info").get("info_id"))) {
                        dataBaseHelperNotice.updateNotice(
                                infoJsonValue.get("new_info").get("info_id"),
                                infoJsonValue.get("new_info").get("info_title"),
                                infoJsonValue.get("new_info").get("info_text"));

                        Functions.debuglog("APIManager", "JSON notice_update_id:" + infoJsonValue.get("new_info").get("info_id"));
                    }else{
                        dataBaseHelperNotice.insertNotice(
                                infoJsonValue.get("new_info").get("info_id"),
                                infoJsonValue.get("new_info").get("info_title"),
                                infoJsonValue.get("new_info").get("info_text"));
                        Functions.debuglog("APIManager", "JSON notice_insert_id:" + infoJsonValue.get("new_info").get("info_id"));
                    }
                }

                // 最近インストールされていないおすすめアプリがあるか
                final String new_app_id = infoJsonValue.get("new_app").get("app_id");
                final String new_app_tag = infoJsonValue.get("new_app").get("request_tag");
                // current_time comes from the server, so the server's clock, not the device's,
                // decides which day it is.
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                try{
                    // Truncates to midnight in the device's default time zone: a current_time of
                    // 14:25:10 on some day becomes 00:00:00.000 of that day.
                    calendar_check.setTime(df.parse(infoJsonValue.get("app_info").get("current_time")));
                    calendar_check.set(Calendar.HOUR_OF_DAY, 0);
                    calendar_check.set(Calendar.MINUTE, 0);
                    calendar_check.set(Calendar.SECOND, 0);
                    calendar_check.set(Calendar.MILLISECOND, 0);
                }catch(Exception e){}
                // Offered only for a non-empty app id that is not installed, and either when the
                // saved next-allowed time is at or before today's midnight or when a different id
                // follows a saved previous one. With an interval of N days, a dialog on day D
                // saves midnight of D+N, so the same id is offered again on day D+N at the
                // earliest.
                if (!new_app_id.equals("") &&
                        !Functions.isInstalled(mContext, new_app_id) && (PreferenceUtils.getLong(mContext, "new_app_push_timestamp") <= calendar_check.getTimeInMillis() ||
                        !PreferenceUtils.getString(mContext, "new_app_push_previous_id").equals("") && !PreferenceUtils.getString(mContext, "new_app_push_previous_id").equals(new_app_id))) {

                    Functions.debuglog("APIManager", "JSON new_app_id:" + new_app_id);
                    // The id and the next allowed day are saved before the banner is fetched, so a
                    // banner that fails to load still counts as an offer.
                    PreferenceUtils.saveString(mContext, "new_app_push_previous_id", new_app_id);
                    calendar_check.add(Calendar.DATE, AppConst.NEW_APP_PUSH_INTERVAL);
                    PreferenceUtils.saveLong(mContext, "new_app_push_timestamp", calendar_check.getTimeInMillis());

                    // おすすめポップアップ
                    final TableAppInfo appInfo_tmp = appInfo;
                    // A new fragment replaces mDialogFragment; its layout is built now, but it is
                    // shown only after handlerNewApp has the image and text.
                    mDialogFragment = new NewAppPushDialogFragment();
                    mDialogFragment.onCreateLayout(mContext);
                    mDialogFragment.setButtonOkOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // ダイアログを閉じる
                            mDialogFragment.dismiss();
                            // The dismiss comes before the context check so the dialog closes even
                            // after onDestroy.
                            if (mContext == null) return;

                            //ストアに遷移する
                            String link = Functions.getStoreRedirectUrl(new_app_id, new_app_tag);
                            Functions.startApp(mContext, new_app_id, link, null, "0");

                            //メニューをアップデート
                            if (appInfo_tmp == null || appInfo_tmp.getMenuLastUpdate() == null ||
                                    !appInfo_tmp.getMenuLastUpdate().equals(infoJsonValue.get("app_info").get("menu_last_update"))){
                                // The flag is saved as the string "true" before updateMenu;
                                // handlerMenu writes "false" after rewriting the tables.
                                MenuUpdateUtils.saveUpdateFlg(mContext,String.valueOf(true));
                                updateMenu();
                            }else{
                                setMenuList();
                            }
                        }
                    });
                    // The cancel action is kept, because handlerNewApp also takes it when the dialog
                    // cannot be shown.
                    mDialogFragment.setButtonCancelOnClickListener(mNewAppCancel = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //ダイアログを閉じる (a dialog that was never shown has nothing to close)
                            if (mDialogFragment.isAdded()) mDialogFragment.dismiss();
                            if (mContext == null) return;
                            //メニューをアップデート
                            if (appInfo_tmp == null || appInfo_tmp.getMenuLastUpdate() == null ||
                                    !appInfo_tmp.getMenuLastUpdate().equals(infoJsonValue.get("app_info").get("menu_last_update"))){
                                MenuUpdateUtils.saveUpdateFlg(mContext,String.valueOf(true));
                                updateMenu();
                            }else{
                                setMenuList();
                            }
                        }
                    });

                    // The banner request is built and sent on a worker thread; its reply goes to
                    // handlerNewApp.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            APIADBannerClient apiClient = new APIADBannerClient(mContext);

                            apiClient.putParam("ua_kind", "android");
                            apiClient.putParam("device_id", User.device_id);
                            apiClient.putParam("device_token", User.device_token);
                            // app_id names this app, while request_app_id names the recommended
                            // one.
                            apiClient.putParam("app_id", "jp.ne.telronor.apps.manoli");
                            apiClient.putParam("ver", AppConst.AD_BANNER_VERSION);
                            apiClient.putParam("app_ver", AppConst.APP_VERSION);
                            apiClient.putParam("request_app_id", new_app_id);
                            apiClient.putParam("tag", new_app_tag);
                            apiClient.getData(handlerNewApp);

                        }
                    };
                    t.start();

                }else{
                    // 直接メニュを読み込む
                    // メニューの更新確認
                    if (appInfo == null || appInfo.getMenuLastUpdate() == null ||
                            !appInfo.getMenuLastUpdate().equals(infoJsonValue.get("app_info").get("menu_last_update"))){
                        // Reached when there is no stored row, no stored time or a different
                        // server time; otherwise setMenuList opens the list from the stored menu.
                        MenuUpdateUtils.saveUpdateFlg(mContext,String.valueOf(true));
                        updateMenu();
                    }else{
                        setMenuList();
                    }
                }

            }catch (JSONException e){
                Functions.debuglog("APIManager", "JSONException e:"+e.getMessage());
                // A bad info body still leads to the menu list, but without the menulist_timestamp
                // that setMenuList records.
                setMenuListLayout();
            }
        }
    };

    /**
     * Stamps menulist_timestamp with the current time in milliseconds, then opens the list.
     */
    public void setMenuList(){
        PreferenceUtils.saveString(mContext,"menulist_timestamp",String.valueOf(System.currentTimeMillis()));
        setMenuListLayout();
    }
    /**
     * mContext must be an Activity, since it is cast to finish it; the list replaces the current
     * screen instead of stacking on it.
     */
    public void setMenuListLayout(){
        Intent intent = new Intent(mContext.getApplicationContext(), MenuListView.class);
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    public void updateMenu(){
        // When application_init is false nothing is started, and the update flag saved by the
        // caller stays "true".
        if (PreferenceUtils.getBoolean(mContext, "application_init")) {
            //メニューの更新
            Functions.debuglog("APIManager", "updateMenu()");
            Intent intent = new Intent(mContext,MenuUpdateDialogView.class);
            intent.putExtra("menu_update_msg","新着メニューがあります。");
            // NO_HISTORY drops the update screen from the stack once it is left, and
            // REORDER_TO_FRONT brings a running instance forward instead of starting a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("info_json_value",infoJsonString);
            mContext.startActivity(intent);
        }
    }

    /**
     * Parsing and downloading the image run on a new thread, because Android forbids network
     * access on the main thread. The dialog itself is filled and shown back on the main thread,
     * where this handler runs. When it cannot be shown, the start goes on as after its cancel
     * button.
     */
    private final Handler handlerNewApp = new Handler() {
        public void handleMessage(Message msg) {
            final String responeMsg = msg.getData().getString("RESPONSE");
            Functions.debuglog("NewAppManager ", "getAD res:" + responeMsg);

            // Every failure posts this runnable so the cancel listener runs on the handler's
            // thread; passing null works because that listener never reads its view.
            final Runnable cancel = new Runnable() {
                public void run() {
                    mNewAppCancel.onClick(null);
                }
            };

            // Only the thread start is guarded here; errors inside the thread are caught there.
            try {
                Thread t = new Thread() {
                    public void run() {
                        Map<String, String> jsonValue = null;
                        try {
                            // On JSONException, jsonValue stays null. The get below then throws
                            // NullPointerException, which is caught below.
                            jsonValue = UranaiAPI.convertFromADBannerJson(responeMsg);
                        } catch (JSONException e) {}

                        URL url;
                        // URLの画像を読み込み、変換する
                        Functions.debuglog("NewAppManager ", "setBanner run");
                        try {
                            // A reply without image_url takes the cancel path.
                            if (jsonValue.get("image_url") == null) {
                                handlerNewApp.post(cancel);
                                return;
                            }
                            url = new URL(jsonValue.get("image_url"));
                        }catch (NullPointerException e1){
                            Functions.debuglog("NewAppManager ", "NullPointerException");
                            handlerNewApp.post(cancel);
                            return;
                        }catch (MalformedURLException e1){
                            Functions.debuglog("NewAppManager ", "MalformedURLException");
                            handlerNewApp.post(cancel);
                            return;
                        }
                        try {
                            InputStream in = url.openStream();
                            // decodeStream reads the whole stream; a body that is not an image
                            // yields a null bitmap, which is passed on to the dialog.
                            final Bitmap bm = BitmapFactory.decodeStream(in);
                            in.close();
                            final String text = jsonValue.get("text");

                            handlerNewApp.post(new Runnable() {
                                public void run() {
                                    mDialogFragment.setImage(bm);
                                    mDialogFragment.setText(text);

                                    // 画像とテキストが揃ったらダイアログを開く
                                    mDialogFragment.show(mFragmentManager, "new_app");
                                }
                            });
                        } catch (IOException e) {
                            Functions.debuglog("NewAppManager ", "IOException");
                            handlerNewApp.post(cancel);
                        } catch (NullPointerException e){
                            Functions.debuglog("NewAppManager ", "NullPointerException");
                            handlerNewApp.post(cancel);
                        }

                    }
                };
                t.start();

            }catch (Exception e){
                Functions.debuglog("NewAppManager ", "Exception");
            }
        }
    };

    private final Handler handlerMenu = new Handler() {
        // Parses a menu response into both maps and writes the info response's menu_last_update to
        // the app-info row; the menu and subtitle tables are replaced only when that row update
        // reports a changed row.
        public void handleMessage(Message msg) {
            String responeMsg;
            responeMsg = msg.getData().getString("RESPONSE");
            Functions.debuglog("MainView", "handlerMenu");
            Functions.debuglog("MainView", msg.getData().getString("RESPONSE"));
            // JSONの変換
            try{
                if (menuJsonValue !=null) menuJsonValue.clear();
                if (subtitleJsonValue !=null) subtitleJsonValue.clear();

                menuJsonValue = UranaiAPI.convertFromMenuJson(responeMsg);
                // Both conversions read the same body; the subtitle map is keyed by menu key
                // first.
                subtitleJsonValue = UranaiAPI.convertFromMenuJsonSubtitle(responeMsg);

                final DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);

                // DB updateを呼び出す。
                TableAppInfo appInfo = dataBaseHelperApp.getAppInfo();
                // A blank row is inserted first so that the update below has a row to change.
                if (appInfo == null){
                    appInfo = new TableAppInfo();
                    dataBaseHelperApp.insertAppInfo(appInfo);
                }
                // The stored time is taken from the last info response, not the menu response, so
                // the next info check finds the menu current.
                appInfo.setMenuLastUpdate(infoJsonValue.get("app_info").get("menu_last_update"));
                // A count of zero skips the whole table rewrite, but the finally block still runs.
                if (dataBaseHelperApp.updateAppInfo(appInfo) != 0){

                    // 特集
                    String _msg = menuJsonValue.get("control").get("menu_msg");
                    PreferenceUtils.saveString(mContext, "menulist_message", _msg);
                    Functions.debuglog("APIManager", "menu_msg:"+_msg);
                    String tokusyuImageUrl = menuJsonValue.get("control").get("tokusyu_image_url");
                    PreferenceUtils.saveString(mContext, "tokusyu_image_url", tokusyuImageUrl);
                    Functions.debuglog("APIManager", "tokusyu_image_url:"+tokusyuImageUrl);

                    // "tags" is a "/"-separated list of menu keys in display order. Each key
                    // except "control" should have one entry, so "a/b/c" matches a map of
                    // {control, a, b, c}: 3 == 4 - 1. A mismatch is only logged, and a key with no
                    // entry is skipped.
                    String[] menuKeys = menuJsonValue.get("control").get("tags").split("/");

                    if (menuKeys.length != menuJsonValue.size()-1){
                        Functions.debuglog("APIManager", "menu tags size error:"+menuJsonValue.size() + " length:" + menuKeys.length);
                    }

                    // 登録用データを一気に登録する
                    int subtitle_cnt = 0;
                    // Rows are collected first and written after the loop, so the tables are
                    // cleared only once the whole response has been parsed.
                    ArrayList<TableMenu> menuList = new ArrayList<TableMenu>();
                    ArrayList<TableSubtitle> subtitleList = new ArrayList<TableSubtitle>();
                    for(int i = 0; i < menuKeys.length;i++){
                        if (menuKeys[i].equals("control") || menuJsonValue.get(menuKeys[i]) == null) continue;
                        Functions.debuglog("MainView", "menu id:"+menuJsonValue.get(menuKeys[i]).get("MENU_ID"));
                        // An exception in a menu's own fields drops that menu; one in its
                        // subtitles keeps the menu and the subtitles added before it, and the loop
                        // goes on with the next key.
                        try {

                            TableMenu tableMenu = new TableMenu();
                            // The id is the key's index in tags, so skipped keys leave gaps: for
                            // "x/a/b" with no entry for x, a gets id 1, b gets id 2 and id 0 is
                            // unused.
                            tableMenu.setId(i);
                            tableMenu.setMenuId(menuJsonValue.get(menuKeys[i]).get("MENU_ID"));
                            tableMenu.setMenuTitle(menuJsonValue.get(menuKeys[i]).get("MENU_TITLE"));
                            tableMenu.setMenuLead(menuJsonValue.get(menuKeys[i]).get("MENU_LEAD"));
                            tableMenu.setCategoryId(Integer.parseInt(menuJsonValue.get(menuKeys[i]).get("CATEGORY_ID")));
                            tableMenu.setLayoutCategoryId(Integer.parseInt(menuJsonValue.get(menuKeys[i]).get("LAYOUT_CATEGORY_ID")));
                            tableMenu.setInputLayoutType(Integer.parseInt(menuJsonValue.get(menuKeys[i]).get("INPUT_LAYOUT_TYPE")));
                            tableMenu.setPayPrice(Integer.parseInt(menuJsonValue.get(menuKeys[i]).get("PAY_PRICE")));
                            tableMenu.setBadgeFlg(Integer.parseInt(menuJsonValue.get(menuKeys[i]).get("BADGE_FLG")));
                            tableMenu.setExclusiveUseAppid(menuJsonValue.get(menuKeys[i]).get("EXCLUSIVE_USE_APPID"));
                            Functions.debuglog("MainView", "EXCLUSIVE_USE_APPID:"+tableMenu.getExclusiveUseAppid());

                            // insert menu
                            menuList.add(tableMenu);

                            // create subtitle
                            Map<String, Map<String, String>> subtitleJsonValues = subtitleJsonValue.get(menuKeys[i]);
                            for (Map.Entry<String, Map<String, String>> entry : subtitleJsonValues.entrySet()){

                                TableSubtitle tableSubtitle = new TableSubtitle();
                                // Subtitle ids count across all menus, so they stay unique: menus
                                // with 3 and 2 subtitles get ids 0 to 2 and 3 to 4.
                                tableSubtitle.setId(subtitle_cnt);
                                tableSubtitle.setMenuId(menuJsonValue.get(menuKeys[i]).get("MENU_ID"));
                                tableSubtitle.setSubNo(Integer.parseInt(subtitleJsonValues.get(entry.getKey()).get("SUB_NO")));
                                tableSubtitle.setSubTitle(subtitleJsonValues.get(entry.getKey()).get("SUBTITLE"));
                                // An empty LAYOUT_TYPE leaves the field unset instead of failing
                                // in parseInt; PREVIEW_LAYOUT_TYPE below follows the same rule.
                                if (subtitleJsonValues.get(entry.getKey()).get("LAYOUT_TYPE").length() > 0)
                                    tableSubtitle.setLayoutType(Integer.parseInt(subtitleJsonValues.get(entry.getKey()).get("LAYOUT_TYPE")));
                                if (subtitleJsonValues.get(entry.getKey()).get("PREVIEW_LAYOUT_TYPE").length() > 0)
                                    tableSubtitle.setPreviewLayoutType(Integer.parseInt(subtitleJsonValues.get(entry.getKey()).get("PREVIEW_LAYOUT_TYPE")));

                                // insert subtitle
                                subtitleList.add(tableSubtitle);
                                subtitle_cnt++;

                                Functions.debuglog("MainView", "subtitle key:" + entry.getKey() + " sub_no:" + subtitleJsonValues.get(entry.getKey()).get("SUB_NO"));
                            }

                        }catch(Exception e){
                            Functions.debuglog("MainView", "e:"+e.getMessage());
                        }

                    }

                    Functions.debuglog("MainView", "menuList len:"+menuList.size());
                    // Each table is cleared right before its new rows are written; an empty list
                    // leaves it empty.
                    dataBaseHelperApp.clearTable("menu");
                    Functions.debuglog("MainView", "menu cleared");
                    dataBaseHelperApp.setMenuList(menuList);

                    Functions.debuglog("MainView", "subtitleList len:"+subtitleList.size());
                    dataBaseHelperApp.clearTable("subtitle");
                    Functions.debuglog("MainView", "subtitleList cleared");
                    dataBaseHelperApp.setSubtitleList(subtitleList);

                    Functions.debuglog("MainView", "menu update finsh");
                    // Saved as "false" only after both tables are written, so a response that
                    // stops earlier leaves the flag as it was.
                    MenuUpdateUtils.saveUpdateFlg(mContext,String.valueOf(false));

                }

            }catch (JSONException e)
            {
                e.printStackTrace();
            }finally {
                try{
                    // Runs whatever happens in the try, including a JSONException or an update
                    // count of zero; an IllegalArgumentException from the dismiss skips the alert
                    // and is ignored.
                    progressDialog.dismiss();
                    Functions.alertDialog(mContext, "メニューの更新が終わりましたメッセージ", null);
                }catch (IllegalArgumentException e){}
            }
        }
    };

}

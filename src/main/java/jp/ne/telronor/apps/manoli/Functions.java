/*
 * Static helpers shared across the app: fixed API endpoint URLs, network and installed-app checks,
 * menu classification, screen launching, string and HTML rewriting for TextViews,
 * preference-backed flags, saving a bitmap to external storage, and one-shot view animations. Most
 * helpers are independent of one another. startApp is the main router: it picks a browser, an
 * in-app screen, the store or an external app from its arguments. tracking sends its request on a
 * new background thread so callers on the UI thread are not blocked by the network.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Functions {
    /* ★本番リリース時のデバッグログ出力制御★ */
	public static boolean isDebug() {
		// Callers use this to gate debug-only behaviour; it returns a constant false.
		return false;
	}

	public static String getInfoURL() {
		return "http://app-api.example/android/api/info.html";
	}
	
	public static String getMenuURL() {
		return "http://app-api.example/android/api/menu.html";
	}
	
	public static String getResultURL() {
		return "http://app-api.example/android/api/result.html";
	}

	public static String getResultDownloadURL() {
		return "http://app-api.example/android/api/recovery/";
	}

	public static String getTrackingURL() {
		return "http://app-api.example/android/api/tracking.html";
	}

	public static String getPushURL() {
		return "http://app-api.example/android/api/pushRegist.html";
	}

	public static String getUranaviURL() {
		return "http://portal-api.example/api/portal.html";
	}

	public static String getOsusumeURL() {
		return "http://portal-api.example/api/leaflets.html";
	}

	public static String getADBannerURL() {
		return "http://portal-api.example/adv/getAD.html";
	}

	public static String getStoreRedirectURL() {
		return "http://portal-api.example/api/storeRedirect.html";
	}

	public static String getIDFAURL() {
		return "http://app-api.example/android/api/idfaRegist.html";
	}

	/**
	 * The active network can be null when airplane mode is on or no network exists, so null is
	 * treated as offline.
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net != null) {
			return cm.getActiveNetworkInfo().isConnected(); 
		} else {
			return false;
		}
	}
	
	public static String getImageURL() {
		return "http://app-api.example/images/";
	}

	/**
	 * 指定のメニューは無料かどうかを判定
	 */
	public static boolean isFree(TableMenu menu) {
		// A menu counts as free if its category is 0 or one of the three AppConst categories, or
		// its id starts with "free". Each condition is evaluated left to right and stops at the
		// first true one. The id substring is only reached when no category matches, and the id
		// then needs at least four characters.
		if (menu.getCategoryId() == 0 || menu.getCategoryId() == AppConst.GenteiCategoryID || menu.getCategoryId() == AppConst.ReviewCategoryID
				|| menu.getCategoryId() == AppConst.TwitterCategoryID || menu.getMenuId().substring(0, 4).equals("free")) {
			return true;
		}
		return false;
	}

	/**
	 * クリエイタープレミアム
	 */
	public static boolean isMenuSP(TableMenu menu) {
		// カテゴリID=101～110
		if (menu.getCategoryId() >= 101 && menu.getCategoryId() <= 110) {
			// Both bounds are inclusive, so for example 101 and 110 match, while 100 and 111 do
			// not.
			return true;
		}
		return false;
	}

	/**
	 * マーケットアイテムIDを取得
	 */
	public static String getMarketItemID(String menu_id) {
		// The store item id is the menu id unchanged.
		return menu_id;
	}

	/**
	 * Shows a non-cancelable dialog with no title, so it can only be closed through the OK button,
	 * which calls the given listener. The method always returns true once the dialog is shown.
	 */
	public static boolean alertDialog(Context context, String message,
			DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(null);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", listener);
        dialog.setCancelable(false);
        dialog.create().show();
		return true;
	}

	/**
     * 全角文字列 半角文字列を判定。
     */
    public static boolean isZenkaku(String word) {
        // Returns false at the first ASCII-range character (up to '~'), yen sign, overline, or
        // half-width katakana in U+FF61 to U+FF9F. For example, "テスト" gives true and "テスト1" gives
        // false. An empty string never enters the loop and gives true.
        for (int i = 0; i < word.length(); i++) {
            char cc = word.charAt(i);
            if ((cc <= '~') || (cc == '\u00A5') || (cc == '\u203E')
                    || (cc >= '\uFF61' && cc <= '\uFF9F')) {
                return false;
            }
        }
        return true;
    }
	
	public static DisplayMetrics getDisplayMetrics(WindowManager wm) {
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics;
	}

	/**
	 * Only checks for null; any non-null name, including an empty one, passes.
	 */
	public static boolean isPackageValidate(String pacageName) {
		if (pacageName != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, and that
	 * exception is how "not installed" is detected.
	 */
	public static boolean isInstalled(Context context, String pacageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getApplicationInfo(pacageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Routing order: with no package and an http link, open the browser. For this app's own
	 * package, open InputView when a menu id is given, or else MainView with the back stack
	 * cleared, except when requestCode is "5", which does nothing. Any other package opens the app
	 * if it is installed, or else the link or its store page.
	 */
	public static void startApp(Context context, String packageName,
			String urlLink, String menuID, String requestCode) {
		Intent intent;
        debuglog("Functions", "startApp. packageName is:"+packageName+" urlLink is:"+urlLink+" menuID is:"+menuID+" requestCode is:"+requestCode);
		// パッケージ名が未設定で、リンクURLがhttpリンクならWebブラウザを利用する
		if(packageName == null && urlLink != null && urlLink.startsWith("http")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		// マノリアプリ連携の場合
		}else if("jp.ne.telronor.apps.manoli".equals(packageName)) {
            // The in-app branch casts context to Activity when starting, so callers must pass an
            // Activity here.
            if (menuID != null && menuID.length() != 0) {
            	intent = new Intent(context.getApplicationContext(), InputView.class);
            } else if (requestCode.equals("5")) {
            	return;
            }else {
            	intent = new Intent(context.getApplicationContext(), MainView.class);
    			intent.setFlags(
    					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

        	// 前画面からの遷移場所情報がある場合は引き継ぐタグをつける
            intent.putExtra("menu_key", menuID);
            try {
				// Any failure, such as a non-numeric requestCode or a missing tag, is caught, so
				// the intent is started without a "tracking_prev" extra.
				intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(Integer.parseInt(requestCode)));
			} catch (Exception e) {
				debuglog("Functions", "no Tracking Tag. Requestcd is:"+requestCode);
			}
            
			((Activity) context).startActivity(intent);
		// 外部アプリ連携の場合
		} else {
			// アプリがインストールされていなければストアに行く
			if (!Functions.isInstalled(context, packageName)) {
				try {
					// リンク先URLが設定されているのなら
					if(urlLink != null && urlLink.startsWith("http")) {
						// ブラウザを利用する
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						Uri marketUri = Uri.parse("market://details?id="
								+ packageName);
						intent = new Intent(Intent.ACTION_VIEW, marketUri);
						context.startActivity(intent);
					}
				} catch (Exception e) {
				}
				return;
			} else {
				// The menu id is passed to the external app as the "call_menu_id" extra.
				PackageManager pm = context.getPackageManager();
				intent = pm.getLaunchIntentForPackage(packageName);
				// An installed app with no launcher screen cannot be opened.
				if (intent == null) return;
				// メインメニューIDを引き渡し
				intent.putExtra("call_menu_id", menuID);

				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * AppStoreのリダイレクト用URLを生成する
	 */
	public static String getStoreRedirectUrl(String to_appid, String tag) {
		// Null ids and ids that are already http links produce an empty string. Otherwise the
		// query is built from fixed fields plus the arguments, appended as given. For example,
		// to_appid "com.x" and tag "t" give
		// "...storeRedirect.html?ua_kind=android&from_appid=jp.ne.telronor.apps.manoli&to_appid=com.x&tag=t&ver=1".
		String url = "";
		if (to_appid == null) {
			return url;
		}
		if (to_appid.startsWith("http")) {
			return url;
		}
		url = getStoreRedirectURL();
		url += "?ua_kind=android";
		url += "&from_appid=jp.ne.telronor.apps.manoli";
		url += "&to_appid=" + to_appid;
		url += "&tag=" + tag;
		url += "&ver=1";
		return url;
	}

	/**
	 * テキスト整形用 価格表記パーサ
	 */
	public static String getPriceText(int price) {
		// Zero gives the "free" label. Other values are embedded as-is, so 500 gives "価格500円" and
		// a negative price keeps its sign.
		if (price == 0) {
			return "無料";
		}
		return "価格" + Integer.toString(price) + "円";
	}

    /**
     * 日付妥当性判定 yyyymmdd
     */
    public static boolean checkDate(String yyyymmdd) {
        if ((yyyymmdd == null) || (yyyymmdd.length() != 8)) {
            return false;
        }
        DateFormat formatter = DateFormat.getDateInstance();
        formatter.setLenient(false);
        return true;
    }

    /**
     * 時間妥当性判定 HHmmss
     */
    public static boolean checkTime(String hhiiss) {
        // The digits-only check runs first, so the parseInt calls below cannot throw. Each
        // two-digit part is either 99 or within range. For example, "129959" passes (unknown
        // minutes), while "240000" and "126000" fail.
        if ((hhiiss == null) || (hhiiss.length() != 6) || !hhiiss.matches("[0-9]+")) {
            return false;
        }
        String tmp = hhiiss.substring(0, 2);
        // 不明時刻指定（９９）以外は０～２３時以外はNG
        if (!tmp.equals("99")) {
            if (Integer.parseInt(tmp) < 0 || Integer.parseInt(tmp) >= 24) {
                return false;
            }
        }
        tmp = hhiiss.substring(2, 4);
        // 不明分数指定（９９）以外は０～５９分以外はNG
        if (!tmp.equals("99")) {
            if (Integer.parseInt(tmp) < 0 || Integer.parseInt(tmp) >= 60) {
                return false;
            }
        }
        tmp = hhiiss.substring(4, 6);
        // 不明秒数指定（９９）以外は０～５９秒以外はNG
        if (!tmp.equals("99")) {
            if (Integer.parseInt(tmp) < 0 || Integer.parseInt(tmp) >= 60) {
                return false;
            }
        }
        return true;
    }

    /**
     * 汎用トラッキングクライアント・リクエスト送信
     */
    public static void tracking(final Context context,
    		final HashMap<String, String> params) {
		// The request runs on a new thread, so this returns at once and the caller gets no result
		// or error. Every entry in params becomes a request parameter, and a null map sends none.
		new Thread() {
			@Override
			public void run() {
		        APITrackingClient client = new APITrackingClient(context);
				if(params != null) {
					for(String key: params.keySet()){
						client.putParam(key, params.get(key));
					}
				}
				client.getData(null);
			}
		}.start();
    }

    /**
	 * 引数の文字列をバイト配列に変換し、さらに文字列配列に変換して表示（テスト用）
	 */
	public static void enc(String plainText) {
		// Encodes the text as UTF-8, converts the bytes to a hex string through UranaiAPI, and
		// passes both to debuglog. Exceptions are printed and not rethrown.
		try {
			byte[] bytes = plainText.getBytes("UTF-8");
            debuglog("Functions", "original s:" + plainText);
			String debug = UranaiAPI.bytes2Hexs(bytes);
            debuglog("Functions", "bytes2Hexs:" + debug);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
	 * 引数の暗号化された文字列をデコードして文字列として返す
	 */
	public static String dec(String cyphertext) {
		// The reverse of enc: hex to bytes, then UTF-8 decoding. It returns null if conversion or
		// decoding throws.
		try {
			byte[] bytes = UranaiAPI.hexs2Bytes(cyphertext);
			String decoded = new String(bytes, "UTF-8");
            debuglog("Functions", "s2:" + decoded);
			return decoded;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * HTMLタグを差し替える
	 */
	public static String tagRePlace(String msg){
		// Only the exact spellings listed are matched, so a line break such as "<Br>" is left in
		// place. For example, "a<br/>b<b>c</b>" becomes "a\r\nbc". Null input gives an empty
		// string.
		if(msg == null){
			return "";
		}
		String str_other = msg;
		str_other = str_other.replaceAll("<BR>", "\r\n");
		str_other = str_other.replaceAll("<br>", "\r\n");
		str_other = str_other.replaceAll("<BR/>", "\r\n");
		str_other = str_other.replaceAll("<br/>", "\r\n");
		str_other = str_other.replaceAll("<BR />", "\r\n");
		str_other = str_other.replaceAll("<br />", "\r\n");
		str_other = str_other.replaceAll("<b>", "");
		str_other = str_other.replaceAll("</b>", "");
		str_other = str_other.replaceAll("<B>", "");
		str_other = str_other.replaceAll("</B>", "");	
		return str_other;
	}
	
	/**
	 * マノリ特殊HTML差し替え
	 */
	public static CharSequence SetTextHTMLColor(String msg){
		if(msg == null){
			return "";
		}
		String str_other = msg;
		
		// Each replacement builds on the previous one. For example, <span style='color :
		// #f00'>x</span> becomes <font color="#f00">x</font>, which Html.fromHtml renders in
		// colour. CRLF becomes <br> because fromHtml would otherwise collapse line breaks into
		// spaces.
		str_other = str_other.replaceAll("<span", "<font");
		str_other = str_other.replaceAll("</span>", "</font>");
		str_other = str_other.replaceAll("style=", "");
		str_other = str_other.replaceAll("'color : ", "color=\"");
		str_other = str_other.replaceAll("'>", "\">");
		str_other = str_other.replaceAll("\r\n", "<br>");
		return Html.fromHtml(str_other);
	}	
	
	/**
	 * デバッグログ用関数（出力なし）
	 */
	public static void debuglog(String tag, String msg){
	}
	/**
	 * 日次処理判定関数
	 */
	public static boolean CheckDaily(Context context){
		boolean return_flg = false;
		if(!"".equals("")){
			SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String str_date = sdf_date.format(System.currentTimeMillis());
			// 日タイムスタンプのリセット判定
			if( PreferenceUtils.getInt(context, "daily_person_reset") == 1){
				return_flg = true; 
			}
			// 日タイムスタンプ判定
			else if(PreferenceUtils.getString(context, "daily_timestamp") == null){
			}
			else if(PreferenceUtils.getString(context, "daily_timestamp").length() > 10
					&& ! PreferenceUtils.getString(context, "daily_timestamp").substring(0,10).equals(str_date.subSequence(0,10))){
				return_flg = true; 
			}
			// 時タイムスタンプ判定
			else if(PreferenceUtils.getString(context, "daily_timestamp").length() > 14){
				try{
					int temp_hour = Integer.parseInt(PreferenceUtils.getString(context, "daily_timestamp").substring(11, 13));
					if(Integer.parseInt(str_date.substring(11, 13)) > temp_hour + 2){
						Functions.debuglog("", "DAILY_TIMESTAMP H:" + Integer.parseInt(str_date.substring(11, 13)) + ">" + (temp_hour + 2));
						return_flg = true; 
					}
				}catch(Exception ex){}
			}
		}
		return return_flg;
	}

	// 期間制残り時間
	public static long getRemainTime(Context context){
		return FreeMenuUtils.getRemainTime(context);
	}
	
	/**
	 * Uses the device's default time zone, for example 0 is rendered as the epoch in local time.
	 */
	public static String formatDate(long time){
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    Date date = new Date(time);
	    return dateFormat.format(date);
	}
	
	/**
	 * ランキング誘導ダイアログが表示済みかどうか
	 */
	public static boolean isStoreReview(Context context){
		context.getPackageManager();
		boolean ret = false;
		// Any exception while reading the preference is treated as "not shown yet" (false).
		try {
			ret = PreferenceUtils.getBoolean(context, "store_review");
		} catch (Exception e) {}
		// 既に表示済みの場合
		return ret;
	}

	/**
	 * ランキング誘導ダイアログの表示済みフラグを保存する
	 */
	public static void saveStoreReview(Context context, boolean is_save){
		// Stores the flag under "store_review", the same key isStoreReview reads.
		context.getPackageManager();
		PreferenceUtils.saveBoolean(context, "store_review", is_save);
	}
	
	/**
	 * folow誘導ダイアログが表示済みかどうか
	 */
	public static boolean isTwitterFollow(Context context){
		context.getPackageManager();
		boolean ret = false;
		// Same pattern as isStoreReview, using the "twitter_follow" key.
		try {
			ret = PreferenceUtils.getBoolean(context, "twitter_follow");
		} catch (Exception e) {}
		// 既に表示済みの場合
		return ret;
	}

	/**
	 * folow誘導ダイアログの表示済みフラグを保存する
	 */
	public static void saveTwitterFollow(Context context, boolean is_save){
		context.getPackageManager();
		PreferenceUtils.saveBoolean(context, "twitter_follow", is_save);
	}
	
	/**
	 * Writes the bitmap as a full-quality JPEG into the root of external storage. The file name
	 * comes from the current time to the second, so two saves in the same second share a path. The
	 * file is then registered with MediaStore through the "_data" column so gallery apps can list
	 * it. Returns the absolute path, or null if creating the directory or writing the file fails.
	 */
	public static String saveBitmap(Context context, Bitmap saveImage) throws IOException{
		File directory = new File( Environment.getExternalStorageDirectory().getPath()+"/" );
		try { 
			if ( ! directory.exists()) { 
				directory.mkdir();
				} 
			}
		catch (SecurityException se) {
			se.printStackTrace();
			return null;
			} 
		Date mDate = new Date();
		SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = fileNameDate.format(mDate) + ".jpg"; 
		String filePath = directory.getAbsolutePath() + "/" + fileName;
        try {
             FileOutputStream out = new FileOutputStream(filePath);
             saveImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
             out.flush();
             out.close();
         } catch (IOException e) {
             e.printStackTrace();
             return null;
         }
         ContentValues values = new ContentValues();
         ContentResolver contentResolver = context.getContentResolver();
         values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
         values.put(MediaStore.Images.Media.TITLE, fileName);
         values.put("_data", filePath);
         contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
 		return filePath;		
	}
	
	/**
	 * fillAfter keeps the view at endAlpha after the single run, instead of snapping back to its
	 * original alpha.
	 */
	public static void StartAlphaAnimation(View target, float startAlpha,
			float endAlpha, long duration, long startOffset) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(true);

        target.startAnimation(alphaAnimation);
    }
	
	/**
	 * Same as the plain overload, but the listener receives start, end and repeat callbacks.
	 */
	public static void StartAlphaAnimation(View target, float startAlpha,
			float endAlpha, long duration, long startOffset,
			Animation.AnimationListener al) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(al);

        target.startAnimation(alphaAnimation);
    }
	
	/**
	 * Repeats forever and reverses direction on each cycle, so the view fades back and forth
	 * between the two alphas until another animation replaces it.
	 */
	public static void StartAlphaAnimation(View target, float startAlpha,
			float endAlpha, long duration, long startOffset, boolean infinity) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        target.startAnimation(alphaAnimation);
    }
	
	/**
	 * ABSOLUTE means the coordinates are pixel offsets from the view's own layout position. The
	 * view stays at the end point afterwards.
	 */
	public static void StartTranslateAnimation(View target, float StartPointX,
			float EndPointX, float StartPointY, float EndPointY, long duration,
			long startOffset) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, StartPointX,
				TranslateAnimation.ABSOLUTE, EndPointX,
				TranslateAnimation.ABSOLUTE, StartPointY,
				TranslateAnimation.ABSOLUTE, EndPointY);
		translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setFillAfter(true);
		target.startAnimation(translateAnimation);
	}
	
	public static void StartTranslateAnimation(View target, float StartPointX,
			float EndPointX, float StartPointY, float EndPointY, long duration,
			long startOffset, Animation.AnimationListener al) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, StartPointX,
				TranslateAnimation.ABSOLUTE, EndPointX,
				TranslateAnimation.ABSOLUTE, StartPointY,
				TranslateAnimation.ABSOLUTE, EndPointY);
		translateAnimation.setDuration(duration);
		translateAnimation.setStartOffset(startOffset);
		translateAnimation.setRepeatCount(0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(al);
		target.startAnimation(translateAnimation);
	}
	
	/**
	 * Scaling is about the view's centre (0.5 of its own width and height). With infinity set, it
	 * pulses back and forth between the start and end scales.
	 */
	public static void StartScaleAnimation(View target, float StartPointX,
			float EndPointX, float StartPointY, float EndPointY, long duration,
			long startOffset, boolean infinity) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(StartPointX,
				EndPointX, StartPointY, EndPointY,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(duration);
		scaleAnimation.setStartOffset(startOffset);

		if(infinity){
			scaleAnimation.setRepeatCount(Animation.INFINITE);
			scaleAnimation.setRepeatMode(Animation.REVERSE);
		}
		scaleAnimation.setFillAfter(true);
		target.startAnimation(scaleAnimation);
	}
	
	/**
	 * replace_tag is a regular expression, and every match in the text is drawn as the same
	 * bitmap, scaled to a square the height of the font's ascent. The last helper works the same
	 * way, but first turns each "<bokashi>" into "*" and then replaces every "*", including
	 * asterisks that were already in the text; for example, "a<bokashi>b" becomes "a*b" with an
	 * image over index 1.
	 */
	public static void setImageSpanText(Context context, TextView target, Bitmap setBitmap, 
			String replace_tag, String text){
		// ascent()は負の値なので符号を反転して文字の高さとする
		int mTextHeight = (int) -target.getPaint().ascent();
		//使う画像を文字の高さに縮小
		Bitmap bmp = Bitmap.createScaledBitmap(setBitmap, mTextHeight, mTextHeight, true);
		//差し替え対象の正規表現replace_tagを用意する
		Pattern pattern = Pattern.compile(replace_tag);
		//textからreplace_tagにあたるものを調べる。
		Matcher matcher = pattern.matcher(text);
		
		//表示する文字列をセット
		SpannableString spannableString = new SpannableString(text);	
		
		
		//textに対象となるものが存在する場合
		while(matcher.find()){
			//spanをセット
			ImageSpan span = new ImageSpan(context, bmp,ImageSpan.ALIGN_BASELINE);
			
			//textに対してreplace_tagに対応した位置にマークアップする
			spannableString.setSpan(span,	matcher.start(),	matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		//マークアップされたテキストをセット
		target.setText(spannableString);
	}
	
	/**
	 * 指定文字列を画像に差し替える
	 */
	public static void TextReplaceBitmap(Context context, TextView target, Bitmap setBitmap, 
			 String text){
		// タグ文字列は <bokashi> に固定
		text = text.replaceAll("<bokashi>", "*");
		// ascent()は負の値なので符号を反転して文字の高さとする
		int mTextHeight = (int) -target.getPaint().ascent();
		//使う画像を文字の高さに縮小
		Bitmap bmp = Bitmap.createScaledBitmap(setBitmap, mTextHeight, mTextHeight, true);
		//表示する文字列をセット
		SpannableString spannableString = new SpannableString(text);	
		//差し替え対象の正規表現"\*"を用意する
		Pattern pattern = Pattern.compile("\\*");
		//textから"*"にあたるものを調べる。
		Matcher matcher = pattern.matcher(text);
		//textに対象となるものが存在する場合
		while(matcher.find()){
			//spanをセット
			ImageSpan span = new ImageSpan(context, bmp,ImageSpan.ALIGN_BASELINE);
			
			//textに対して"*"に対応した位置にマークアップする
			spannableString.setSpan(span,	matcher.start(),	matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		//マークアップされたテキストをセット
		target.setText(spannableString);		
	}
}

/*
 * Shows recommended apps grouped into categories, read from a server JSON reply. When online,
 * onCreate fetches the reply on a background thread. handlerJson runs on the main thread: it
 * parses the reply into mJsonValue, builds the rows with setLayout, then starts getIcon. setLayout
 * fills mUranaviMenuList and mIconViewList, which the icon thread reads, so it must run before
 * getIcon. Pictures go into the shared MainView.pictureManager cache and reach the screen through
 * SetBmp posted to mHandler, and mPictureThread lets onDestroy stop the download loop.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class OsusumeView extends Activity {
	private Context mContext;
    private ArrayList<UranaviMenu> mUranaviMenuList = null;
	/**
	 * Category key, then item index as a string ("0", "1", …), then field name such as APPID or
	 * LAYOUT, mapped to the value.
	 */
	private Map<String, Map<String, Map<String,String>>> mJsonValue= null;
    private Handler mHandler = new Handler();
	/**
	 * Maps each row's icon view to its picture URL, so one downloaded picture can be shown in
	 * every row that uses it.
	 */
	private HashMap<ImageView, String> mIconViewList = null;
    //アイコンの画像を取得するスレッドが動いているかどうかのフラグ
    private boolean mPictureThread = false;
	private ProgressBar mProgressBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.osusume);

		mContext = this;
		mProgressBar = (ProgressBar)findViewById(R.id.progressbar);

		mUranaviMenuList = new ArrayList<UranaviMenu>();
		mIconViewList = new HashMap<ImageView,String>();

		/**通信チェック**/
		//インターネット接続チェック
		if(Functions.isConnected(mContext.getApplicationContext())){

			//Json情報取得（Thread）
			new Thread(){
				@Override
				public void run(){
					APIOsusumeClient osusumeClient = new APIOsusumeClient(mContext);
					osusumeClient.getData(handlerJson);
				}
			}.start();
		}else{
			//エラーダイアログ
	  		Functions.alertDialog(mContext, getString(R.string.error_msg_connect), null);
			// Without a connection no request is made, so the progress bar is hidden here rather
			// than in handlerJson.
			mProgressBar.setVisibility(View.GONE);
		}
        /** レイアウトセット **/
		setLayout();
	}
	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * are handled there and may touch views.
	 */
	final private Handler handlerJson = new Handler(){
    	@Override
		public void handleMessage(Message msg){
    		String responeMsg = msg.getData().getString("RESPONSE");
    		Functions.debuglog("OsusumeView", "OSUSUME JSON:" + responeMsg);

    		// On a JSON error the catch returns, but the finally block still hides both the
    		// progress bar and the centered progress area.
    		try{
    			/** レスポンスJson解析 **/
    			mJsonValue =  UranaiAPI.convertFromMenuJsonOsusume(responeMsg);
        		/** レイアウトセット **/
        		setLayout();
        		/** アイコン取得スレッド開始 **/
        		getIcon();
			}catch(JSONException e){
				//接続先からのレスポンス異常
				/** エラーダイアログ **/
		  		Functions.alertDialog(mContext, getString(R.string.error_msg_data), null);
		  		return;
			}finally{
				/**ProgressBar非表示**/
				mProgressBar.setVisibility(View.GONE);
				LinearLayout mArea = (LinearLayout)((Activity)mContext).findViewById(R.id.progressbar_area);//画面中央
				mArea.setVisibility(View.GONE);
			}
    	}
	};
	//アイコン取得処理
	private void getIcon(){
		//スレッドが動いていることを示す
		mPictureThread = true;
        // For each menu item, downloads the picture if it is not yet cached. It then posts a
        // SetBmp to the main thread for every icon view bound to that URL. An item whose picture
        // address is empty or not a URL is skipped.
        new Thread(){
            @Override
			public void run(){
		        //おすすめメニューの数だけ取得
		        for(UranaviMenu uranaviMenu: mUranaviMenuList){
		        	//画像が取得されてなければ
		        	if(MainView.pictureManager.getPicture(uranaviMenu.getPicture()) == null){
		        		//スレッドが止められていればループを抜ける
		        		if( !mPictureThread ){break;}

		        		//画像をサーバから取得
		        		URL image_url = null;
    					// A bad URL skips the rest of this item, including the view binding below.
    					try {
    						image_url = new URL(uranaviMenu.getPicture());
    					} catch (MalformedURLException e1) {continue;}
    					InputStream is = null;
    					// A failed open is ignored and leaves is null, and whatever decodeStream
    					// returns is still cached under this URL.
    					try {
    						is = image_url.openStream();
    					} catch (IOException e1) {}
    					Bitmap bitmap = BitmapFactory.decodeStream(is);
    					if (is != null) {
    						try {
    							is.close();
    						} catch (IOException e1) {}
    					}

    					//取得した画像を保存
    					MainView.pictureManager.addPicture(uranaviMenu.getPicture(),bitmap);
    				}
    				//該当するImageViewに画像を表示
    				for(Iterator<ImageView> i = mIconViewList.keySet().iterator(); i.hasNext(); ){
    					ImageView iv = i.next();
    					if((iv != null) && uranaviMenu.getPicture().equals(mIconViewList.get(iv))){
	    					MainView.pictureManager.getPicture(mIconViewList.get(iv));
        					// Views are only changed on the main thread, so the update is posted
        					// to mHandler instead of being done here.
        					SetBmp setBmp = new SetBmp(iv, uranaviMenu);
	        				mHandler.post(setBmp);
    					}
    				}
		        }
		        mPictureThread = false;
        	}
        }.start();
	}
	//おすすめメニュー表示処理
	private void setLayout(){
		/** フィールドの検索・生成 **/
		LinearLayout mUranaviArea = (LinearLayout) findViewById(R.id.uranavi_area);//おすすめメニューエリア

	    // mJsonValue is still null when onCreate calls this before the reply arrives, so the
	    // exception is caught below and nothing is added. The rows appear when handlerJson calls
	    // this again.
	    try{//おすすめメニューの大項目数取得
			Object [] categoryKeys = mJsonValue.keySet().toArray();

			// The keys are Strings, so they sort in natural string order, and that order sets the
			// category order on screen.
			Arrays.sort(categoryKeys);

			//小項目取得
			for (int i=0; i < categoryKeys.length; i++ ) {
				if( categoryKeys[i].equals("control") ){continue;}

				View cv = OsusumeLayoutUtils.getSheetRowView(mContext, getCategoryName(categoryKeys[i].toString()));

				LinearLayout cl = (LinearLayout)cv.findViewById(R.id.category_area); //リストエリア

				//おすすめメニューリスト取得
				Object [] itemKeys = mJsonValue.get(categoryKeys[i]).keySet().toArray();
				// Only the number of keys is used. Items are read by the indexes "0" through
				// count-1, so the reply's item keys must be exactly that sequence.
				for (int l = 0; l < itemKeys.length; l++ ) {
					final UranaviMenu uranaviMenu = new UranaviMenu();
					uranaviMenu.setAppID(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("APPID"));
					uranaviMenu.setPicture(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("PICTURE"));
					uranaviMenu.setText1(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("TEXT1"));
					uranaviMenu.setText2(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("TEXT2"));

					String s = mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("NEW");
					// NEW becomes the badge flag: a missing, empty or non-numeric value gives 0,
					// and "2" gives 2.
					if((s == null) || (s.length() ==0)){
						uranaviMenu.setNewFlg(0);
					}else{
						try{
							uranaviMenu.setNewFlg(Integer.parseInt(s));
						}catch(NumberFormatException e){
							uranaviMenu.setNewFlg(0);
						}
					}
					// The item is listed before its layout is checked, so an item skipped below
					// still has its picture fetched by getIcon.
					mUranaviMenuList.add(uranaviMenu); //配列に保存

					//レイアウト決定・生成
					View v;
					// LAYOUT "1" gives the large row and "2" the small one; any other value skips
					// the item. Both rows get request code 6.
					if(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("LAYOUT").equals("1")){
						v = OsusumeLayoutUtils.getRowViewLayout1(mContext, uranaviMenu, 6);
					}else if(mJsonValue.get(categoryKeys[i]).get(String.valueOf(l)).get("LAYOUT").equals("2")){
						v =OsusumeLayoutUtils.getRowViewLayout2(mContext, uranaviMenu, 6);
					}else{
						continue;
					}

					//アイコン(HashMapに生成したImageViewを保存)
					ImageView iconView = (ImageView)v.findViewById(R.id.app_icon);
					mIconViewList.put(iconView, uranaviMenu.getPicture());

					//View設定
					cl.addView(v);
				}
				//おすすめメニューエリアにリスト設定
				mUranaviArea.addView(cv);
			}
		}catch(Exception e){}
	}

	/********************************************************************
				SetBmp	:保存済みの画像をImageViewに設定する処理
	 ********************************************************************/
	private class SetBmp implements Runnable {
		private ImageView imageView;
		private String pictureUrl;
		private String id;
        public SetBmp(ImageView v, UranaviMenu um){
        	this.imageView = v;
        	this.pictureUrl = um.getPicture();
        }
        @Override
        public void run() {
    		try{
    			// Reads the picture from the cache by URL on the main thread. Any exception is
    			// ignored and leaves the view as it was.
    			imageView.setImageBitmap( MainView.pictureManager.getPicture(pictureUrl));
    		}catch(Exception e){}
        }
	}

	/********************************************************************
						onDestroy	:スレッドを止める
	 ********************************************************************/
    @Override
    protected void onDestroy() {
        // The download loop checks this flag only before fetching a picture that is not yet
        // cached, so items whose pictures are already cached still get posted.
        mPictureThread = false;
        super.onDestroy();
    }

	/********************************************************************
						onResume	:onResume
	 ********************************************************************/
    @Override
    public void onResume() {
    	super.onResume();
    }

	/********************************************************************
					getCategoryName	:文字列分割(カテゴリー名取得)
	 ********************************************************************/
    public String getCategoryName(final String s){
    	// Returns the text after the first underscore, so "02_popular" gives "popular". With no
    	// underscore, indexOf returns -1 and the whole key is returned.
    	return s.substring(s.indexOf("_")+1);
    }
}

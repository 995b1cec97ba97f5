/*
 * Builds the views for the recommended-app screen: a titled sheet for each category, and inside it
 * a large or small row for each app. Both row builders fill two texts, wire the button to launch
 * the app through its store redirect link, and draw a badge from the new flag. They differ only in
 * the layout and the text ids they use. Views are inflated without a parent so the caller attaches
 * them, and the caller also fills each row's app icon.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class OsusumeLayoutUtils {
	/*************************************************************************
	 * レイアウトを作成する(大きめのリスト内のレイアウト)
	 * <br>パラメータ</br>
	 * <br>　context		:コンテキスト</br>
	 * <br>　UranaviMenu	:お勧めリストデータリスト</br>
	 * <br>　requestCode	:遷移先のactivityから呼ばれる数値</br>
	 * <br>返り値</br>
	 * <br> View:お勧めリスト内のレイアウト</br>
	 *************************************************************************/
	public static View getRowViewLayout1(final Context context, final UranaviMenu uranaviMenu, final int requestCode){
		View rowView;
		
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//レイアウト取得
		rowView = inflater.inflate(R.layout.row_osusume, null);

		/** テキスト設定 **/
		TextView text1 = (TextView)rowView.findViewById(R.id.text1);
		text1.setText(uranaviMenu.getText1());

		TextView text2 = (TextView)rowView.findViewById(R.id.text2);
		text2.setText(uranaviMenu.getText2());

		/** ボタン処理 **/
		Button btn = (Button)rowView.findViewById(R.id.button_osususme_app);
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v){
				// The link is built at click time from the item's app id with the fixed source tag
				// "uranavi_app". requestCode is passed on as a string, and OsusumeView passes 6.
				String link = Functions.getStoreRedirectUrl(uranaviMenu.getAppID(),"uranavi_app");
				Functions.startApp(context, uranaviMenu.getAppID(), link, null, String.valueOf(requestCode));
			}
		});

		/** バッジ描画 **/
		int resId = LayoutUtils.getBadgeResourceID(context, uranaviMenu.getNewFlg());
		// A resource id of 0 means there is no badge, so the badge image is left untouched.
		if (resId != 0) {
			ImageView iv = (ImageView)rowView.findViewById(R.id.image_badge);
			iv.setImageResource(resId);
		}
		return rowView;
	}

	/*************************************************************************
	 * レイアウトを作成する（小さなリスト内のレイアウト）
	 * <br>パラメータ</br>
	 * <br>　context		:コンテキスト</br>
	 * <br>　UranaviMenu	:お勧めリストデータリスト</br>
	 * <br>　requestCode	:遷移先のactivityから呼ばれる数値</br>
	 * <br>返り値</br>
	 * <br> View:指定のレイアウト</br>
	 *************************************************************************/
	public static View getRowViewLayout2(final Context context, final UranaviMenu uranaviMenu, final int requestCode){
		View rowView;
		
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//レイアウト取得
		rowView = inflater.inflate(R.layout.row_osusume_mini, null);

		/** テキスト設定 **/
		TextView text1 = (TextView)rowView.findViewById(R.id.mini_text1);
		text1.setText(uranaviMenu.getText1());

		TextView text2 = (TextView)rowView.findViewById(R.id.mini_text2);
		text2.setText(uranaviMenu.getText2());

		/** ボタン処理 **/
		Button btn = (Button)rowView.findViewById(R.id.button_osususme_app);
		// The click handling is the same as in the large row: launch by app id through the
		// redirect link built on click.
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v){
				String link = Functions.getStoreRedirectUrl(uranaviMenu.getAppID(),"uranavi_app");
				Functions.startApp(context, uranaviMenu.getAppID(), link, null, String.valueOf(requestCode));
			}
		});

		/** バッジ描画 **/
		int resId = LayoutUtils.getBadgeResourceID(context, uranaviMenu.getNewFlg());
		// Same badge rule as the large row: an id of 0 leaves the image untouched.
		if (resId != 0) {
			ImageView iv = (ImageView)rowView.findViewById(R.id.image_badge);
			iv.setImageResource(resId);
		}
		return rowView;
	}

	/*************************************************************************
	 * シートのタイトル行を作成する
	 * <br>パラメータ</br>
	 * <br>　context	:コンテキスト</br>
	 * <br>　title		:シートのタイトル</br>
	 * <br>返り値</br>
	 * <br> View:シートのレイアウト</br>
	 *************************************************************************/
	public static View getSheetRowView(final Context context, final String title){
		View rowView;

		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//レイアウト取得
		rowView = inflater.inflate(R.layout.row_osusume_sheet, null);

		// Only the title is set here; OsusumeView adds the item rows into this view's
		// category_area.
		TextView tx = (TextView)rowView.findViewById(R.id.sheet_title);
		tx.setText(title);

		return rowView;
	}
}

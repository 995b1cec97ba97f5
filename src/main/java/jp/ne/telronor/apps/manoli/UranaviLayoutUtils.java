/*
 * Builds list-row views for a menu screen. Two builders fill a mini row from an UranaviMenu with
 * two texts, a launch button and an optional badge; a third inflates a section header row with a
 * title. The methods share no state. Each call inflates a new view without a parent, so the caller
 * attaches it and the XML root's layout params are not applied.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UranaviLayoutUtils {
	/**
	 * The click handler captures context, menu and requestCode, so the menu's IDs are read when
	 * the button is pressed, not when the row is built.
	 */
	public static View getRowViewLayout1(final Context context,final UranaviMenu uranaviMenu,final int requestCode) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_uranavi_mini,null);

		TextView text1 = (TextView) rowView.findViewById(R.id.text1);
		text1.setText(uranaviMenu.getText1());
		TextView text2 = (TextView) rowView.findViewById(R.id.text2);
		text2.setText(uranaviMenu.getText2());


		Button btn = (Button)rowView.findViewById(R.id.button_uranavi_app);
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app is started with a store redirect link built from the item's app ID and
				// the fixed source "uranavi"; requestCode is passed as text.
				String link = Functions.getStoreRedirectUrl(uranaviMenu.getAppID(), "uranavi");

				Functions.startApp(context,uranaviMenu.getAppID(),link,uranaviMenu.getMenuID(),String.valueOf(requestCode));
			}
		});


		int resId = LayoutUtils.getBadgeResourceID(context, uranaviMenu.getNewFlg());
		// A resource ID of 0 means no badge for this flag, so the badge image is left as the
		// layout defines it.
		if(resId != 0) {
			ImageView iv = (ImageView)rowView.findViewById(R.id.image_badge);
			iv.setImageResource(resId);
		}

		return rowView;

	}

	/**
	 * Builds the same row_uranavi_mini layout with the same bindings and click behaviour as
	 * getRowViewLayout1.
	 */
	public static View getRowViewLayout2(final Context context, final UranaviMenu uranaviMenu, final int requestCode) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_uranavi_mini,null);

		TextView text1 = (TextView) rowView.findViewById(R.id.text1);
		text1.setText(uranaviMenu.getText1());
		TextView text2 = (TextView) rowView.findViewById(R.id.text2);
		text2.setText(uranaviMenu.getText2());


		Button btn = (Button)rowView.findViewById(R.id.button_uranavi_app);
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String link = Functions.getStoreRedirectUrl(uranaviMenu.getAppID(), "uranavi");

				Functions.startApp(context,uranaviMenu.getAppID(),link,uranaviMenu.getMenuID(),String.valueOf(requestCode));
			}
		});


		int resId = LayoutUtils.getBadgeResourceID(context, uranaviMenu.getNewFlg());
		if(resId != 0) {
			ImageView iv = (ImageView)rowView.findViewById(R.id.image_badge);
			iv.setImageResource(resId);
		}

		return rowView;
	}

	/**
	 * Inflates a sheet header row and sets its title text.
	 */
	public static View getSheetRowView(Context context, String title) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_uranavi_sheet,null);
		TextView tx = (TextView)rowView.findViewById(R.id.sheet_title);
		tx.setText(title);
		return rowView;
	}
}

/*
 * Inflates a banner row and wires its button to Functions.startApp with the given package name,
 * link URL and tag. getRow and getIconRow differ only in the layout used, row_banner or
 * row_banner_icon.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * バナー表示共通クラス
 * 
 */
public class BannerLayoutUtils {

	/**
	 * バナーを表示
	 */
	public static View getRow(final Context context,final String packageName,final String urlLink ,final String tag) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the root's layout parameters are not applied and the row is returned
		// detached, so the caller must add it to a container, as BannerManager does.
		View rowView = inflater.inflate(R.layout.row_banner, null);
		Button buttonBanner = (Button) rowView.findViewById(R.id.button_banner);
		buttonBanner.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Functions.startApp(context,packageName,urlLink,null,tag);
			}
		});	
		
		return rowView;
	}
	
	/**
	 * バナーを表示
	 */
	public static View getIconRow(final Context context,final String packageName,final String urlLink ,final String tag) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_banner_icon, null);
		Button buttonBanner = (Button) rowView.findViewById(R.id.button_banner);
		buttonBanner.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Functions.startApp(context,packageName,urlLink,null,tag);
			}
		});	
		
		return rowView;
	}	
}

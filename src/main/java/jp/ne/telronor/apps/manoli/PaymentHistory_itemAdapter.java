/*
 * Turns each BindData into a row of paymenthistory_list_item. It shows the menu text, the date
 * followed by the purchase code, and an icon. In edit mode the icon is the delete image, faded in
 * over 500 ms; otherwise it is the arrow image. Recycled row views keep their looked-up child
 * views in a Holder stored as the view's tag.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PaymentHistory_itemAdapter extends ArrayAdapter<BindData> {
	
	 private LayoutInflater inflater;
	 
	 
	 public PaymentHistory_itemAdapter( Context context, List<BindData> objects ) {
	  // The resource id 0 is never used, because getView inflates its own layout.
	  super( context, 0, objects );
	  this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	 }
	 
	 /* (非 Javadoc)
	  * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	  */
	 @Override
	 public View getView( int position, View convertView, ViewGroup parent ) {
	  Holder holder;
	  
	  // A layout is inflated only when the list offers no recycled view. The Holder tag lets
	  // findViewById run once per view instead of on every bind.
	  if ( convertView == null ) {
	   convertView = this.inflater.inflate( R.layout.paymenthistory_list_item, parent, false );
	   holder = new Holder();
	   

	   
	   holder.textView = (TextView) convertView.findViewById( R.id.list_payment_title );
	   holder.textView2 = (TextView) convertView.findViewById( R.id.list_payment_date );
	   holder.imageView = (ImageView) convertView.findViewById( R.id.deleteImageView );

	   convertView.setTag( holder );
	  }
	  else {
	   holder = (Holder) convertView.getTag();
	  }
	  BindData data = this.getItem( position );
	  holder.textView.setText(data.menuText);
	  // For example, a dateText of "X" and a code of "Y" are shown as "X id:Y".
	  holder.textView2.setText(data.dateText + " id:" +  data.code);
	  
	  //編集モード
	  if(data.edit){
		  holder.imageView.setImageResource( R.drawable.payment_histry_delete );
		  //編集モードになったらfade-in アニメーション
		//  新しいAlphaAnimationオブジェクトを作る（fade-in）
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

		// アニメーションの時間を設定
		anim.setDuration(500);

		holder.imageView.startAnimation(anim);

		  
	  }else{
		  holder.imageView.setImageResource( R.drawable.payment_histry_yajirushi);

	  }
	   
	   return convertView;
	 }

}

/*
 * Turns each Notice into a row with its title, an unread mark and its creation time, and reuses
 * recycled row views through a Holder kept in the view's tag.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NoticeList_itemAdapter extends ArrayAdapter<Notice> {
	
	/*
	 * inflater
	 */
	private LayoutInflater inflater;
	
	/*
	 * コンストラクター
	 */
	public NoticeList_itemAdapter(Context context, List<Notice> objects) {
	    // Resource id 0 is passed because getView inflates notice_list_item itself instead of
	    // using the adapter's default view.
	    super(context, 0, objects);
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
	    Holder holder;
	
	    if (convertView == null) {
	        // convertViewが無ければ作成 
	        convertView = inflater.inflate(R.layout.notice_list_item, parent, false); 
	    	holder = new Holder();
	
	        holder.textView = (TextView) convertView.findViewById(R.id.txt_notice_title);
	        holder.textView2 = (TextView) convertView.findViewById(R.id.txt_read);
	        holder.textView3 = (TextView) convertView.findViewById(R.id.txt_created);
	
	        convertView.setTag(holder);
	    } else { // convertViewが既にあれば再利用
	        holder = (Holder) convertView.getTag();
	    }
	
	    // positionから表示するデータを取得
	    Notice data = getItem(position);
	
	    // NoticeオブジェクトからUIに設定
	    holder.textView.setText(data.getTitle());
	    // Only a read flag of "0" shows the unread mark. Any other value clears the text, which
	    // also removes a mark left over on a recycled row.
	    if(data.getReadFlg().equals("0")){
	    	holder.textView2.setText("※未読");
	    }
	    else{
	    	holder.textView2.setText("");
	    }
	    holder.textView3.setText(data.getCreated());
	    return convertView;
	}
}

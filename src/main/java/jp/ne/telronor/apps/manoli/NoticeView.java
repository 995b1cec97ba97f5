/*
 * Shows the notice title and message passed as the intent extras "title" and "message", each run
 * through Functions.tagRePlace before display.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NoticeView extends Activity {
    private Context mContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because Android rejects them
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice);
        mContext = this;

        /** お知らせタイトル表示 */
        TextView txt_title = (TextView)findViewById(R.id.header_title);
        txt_title.setText(Functions.tagRePlace(getIntent().getStringExtra("title")));

        TextView txt_message = (TextView)findViewById(R.id.txt_message);
        txt_message.setText(Functions.tagRePlace(getIntent().getStringExtra("message")));
        
        /** 戻るボタンの設定 **/
        Button btn_back = (Button)findViewById(R.id.button_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this screen was started from NoticeListView, finishing returns there, and
				// its onActivityResult reloads the list so the notice now shows as read.
				finish();
		  }});
	}
    
    
	/***************************************************************************
	 *** onResume		:onResume
	 ***************************************************************************/
    @Override
    public void onResume() {
    	super.onResume();
    }
}

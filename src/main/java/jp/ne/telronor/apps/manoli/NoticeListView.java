/*
 * Lists stored notices and opens one in NoticeView when it is tapped. setAdapter reloads objects
 * from the database through changetAdapter and binds a fresh adapter. It runs at creation and
 * again whenever a started activity returns, so a read flag changed by a tap shows up on return.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeListView extends Activity {

    private List<Notice> objects;
    private NoticeList_itemAdapter customAdapater;
    private ListView listView;
    private ArrayList<Notice> arrayListNotice;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_list);
        
        // インスタンス生成
        DataBaseHelperNotice database = new DataBaseHelperNotice(this);
        arrayListNotice = database.getNoticeList();        
        Functions.debuglog("log", "log" + arrayListNotice);
        objects = new ArrayList<Notice>();
        setAdapter();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes are not checked, so any returning activity triggers a full
		// reload from the database.
		setAdapter();
	}
	
	private void changetAdapter(){
        //リストをクリアー
        objects.clear();
        // インスタンス生成
        DataBaseHelperNotice database = new DataBaseHelperNotice(this);
        //リストを取得
        arrayListNotice = database.getNoticeList();
        // Only id, title, read flag and creation time are copied, which are the fields the row
        // adapter shows; the message is fetched again on tap.
        for(int i = 0; i < arrayListNotice.size(); i++){
        	Notice notice = arrayListNotice.get(i);
            Notice data = new Notice();
            data.setId(notice.getId());
            data.setTitle(notice.getTitle());
            data.setReadFlg(notice.getReadFlg());
            data.setCreated(notice.getCreated());
            objects.add(data);
        }
    }
	
	private void setAdapter(){
		//データ変更
		changetAdapter();
        // A new adapter is bound on each reload instead of notifying the old one, and the click
        // listener is registered again with it.
        customAdapater = new NoticeList_itemAdapter(this, objects);
        listView = (ListView) findViewById(R.id.notice_listView);
        listView.setAdapter(customAdapater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// position indexes objects directly, which matches the rows because the adapter was
        	// built on that same list. The notice is read again by id because the copies lack the
        	// message, and it is marked read before the detail screen starts so the reload on
        	// return drops its unread mark.
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
        		Functions.debuglog("log", position+"番目がチェックされました。");
        		//クリックされたリストのお知らせを取得
        		Notice object = objects.get(position);
        		// インスタンス生成
                DataBaseHelperNotice dataBaseHelperNotice = new DataBaseHelperNotice(getApplicationContext());
                //詳細表示用に再取得
                Notice notice =  dataBaseHelperNotice.getNotice(String.valueOf(object.getId()));
                //既読フラグ更新
                dataBaseHelperNotice.updateNoticeRead(String.valueOf(object.getId()));
        		//詳細のお知らせ画面へ遷移
        		goNoticeDetail(notice);
        	}
        });
	}
	
	private void goNoticeDetail(Notice notice){
		Intent intent = new Intent(this, NoticeView.class);
		// NO_HISTORY keeps the detail screen off the back stack once the user leaves it, and
		// request code 4 brings control back to onActivityResult.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("title", notice.getTitle());
		intent.putExtra("message", notice.getMessage());
		/** お知らせ画面呼び出し */
		startActivityForResult(intent, 4);
	}
}

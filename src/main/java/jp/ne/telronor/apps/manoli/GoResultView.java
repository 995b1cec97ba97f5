/*
 * Shows the go_result layout, then after a short pause on a worker thread records a zero-valued
 * point-history row stamped with the current time. It starts ResultView with that timestamp plus
 * every extra it received, then finishes itself.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.text.SimpleDateFormat;

public class GoResultView extends Activity {

	private ProgressDialog mProgressDialog;
	private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mContext = this;
        setContentView(R.layout.go_result);
        new Thread(new Runnable(){
    		public void run() {
    			try {
    				// goResult sits in finally, so it runs after the 300 ms pause even if the
    				// sleep is interrupted, and it runs on this worker thread rather than the UI
    				// thread.
    				Thread.sleep(300);
    			}
    			catch (InterruptedException e) {
    			}
    			finally {
    				goResult();
    			}
    		}
    	}).start();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    void goResult()
    {
    	Intent intent = new Intent(getApplicationContext(), ResultView.class);
    	// The same formatted local-time string, 24-hour with zero-padded fields, goes into the
    	// database row and the "point_created" extra, so the two match.
    	SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());

		DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
		dataBaseHelperPoint.insertPointHistory(0, 0, 0, str_date);
		intent.putExtra("point_created", str_date);
		// putExtras copies the incoming extras after point_created is set, so an incoming extra
		// with that key would replace the value just put.
		intent.putExtras(getIntent().getExtras());
    	startActivityForResult(intent, Global.REQUEST_INPUTVIEW);

    	// Finishing right after the start removes this screen from the back stack, so going back
    	// from ResultView skips it.
    	finish();
    }

}

/*
 * Lets the user pick a result page count from 1 to 10 with a spinner that starts at the stored
 * "result_page_count" preference. OK saves the choice and closes the screen; Cancel closes it
 * without saving.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class ResultPageSettingView extends Activity {
	private Context mContext = null;
	private int mResultPageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_page_setting);

		// コンテキスト設定
		mContext = this;

		String[] count_items = {"1", "2","3","4","5","6","7","8","9","10"};

		mResultPageCount = PreferenceUtils.getInt(mContext, "result_page_count");

		final Spinner spinner = (Spinner) findViewById(R.id.select_count);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, count_items);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		// Spinner positions start at zero, so a stored count of 3 selects position 2; the stored
		// value must be between 1 and 10 to give a valid position.
		spinner.setSelection(mResultPageCount -1);

		Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
        });


		Button buttonOk = (Button) findViewById(R.id.btn_ok);
		buttonOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Adding 1 turns the position back into a count, so position 9 saves 10.
				PreferenceUtils.saveInt(mContext, "result_page_count",(spinner.getSelectedItemPosition()+1));
				finish();
			}
        });
	}

	/**
	 * These lifecycle overrides only log and then call the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Functions.debuglog("ResultPageSettingView", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Functions.debuglog("ResultPageSettingView", "onResume");
	}

	@Override
	public void onStop() {
		Functions.debuglog("ResultPageSettingView", "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Functions.debuglog("ResultPageSettingView", "onDestroy");
		super.onDestroy();
	}
}

/*
 * Shows a custom alert built from the new_app_push_dialog layout, with a banner image, a message
 * and two button listeners supplied by the caller. onCreateLayout must run first, because
 * alertView stays null until it inflates the layout, and every setter and onCreateDialog read it.
 * The setters change the inflated view directly, so they can run before the fragment is shown.
 */
package jp.ne.telronor.apps.manoli;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NewAppPushDialogFragment extends DialogFragment {
	private AlertDialog.Builder alert;
	private AlertDialog dialog;
	private View alertView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertView);
        dialog = alert.create();
        dialog.show();
		return dialog;
	}

	/**
	 * The view is inflated with no parent and becomes the dialog's content only when
	 * onCreateDialog passes it to setView.
	 */
	public void onCreateLayout(final Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertView = inflater.inflate(R.layout.new_app_push_dialog, null);
	}
	
	/** レイアウトに画像をセットするメソッド **/
    public void setImage(Bitmap bitmap){
    	ImageView iv = (ImageView) alertView.findViewById(R.id.image_banner);
    	iv.setImageBitmap(bitmap);
    }
	
	/** レイアウトにテキストをセットするメソッド **/
    public void setText(String text){
    	TextView tv = (TextView) alertView.findViewById(R.id.txt_message);
    	tv.setText(text);
    }
    
    public void setButtonOkOnClickListener(View.OnClickListener clickListener){
    	Button btn_ok = (Button)alertView.findViewById(R.id.button_ok);
    	btn_ok.setOnClickListener(clickListener);
    }

    public void setButtonCancelOnClickListener(View.OnClickListener clickListener){
    	Button btn_cancel = (Button)alertView.findViewById(R.id.button_cancel);
    	btn_cancel.setOnClickListener(clickListener);
    }
}

/*
 * Runnable that, when run, puts its stored bitmap into its stored ImageView, logging the message
 * of any exception instead of passing it on.
 */
package jp.ne.telronor.apps.manoli;

import android.graphics.Bitmap;
import android.widget.ImageView;

class SetBmp implements Runnable {
	private String id;
	private ImageView imageView;
	private Bitmap bitmap;

	public SetBmp(ImageView v, Bitmap bmp) {
Functions.debuglog( "", "SetBmp()");
		imageView = v;
		bitmap = bmp;
	}

	@Override
	public void run() {
		// ImageViewのsetImageBitmapを呼び出す。
		try{
			imageView.setImageBitmap(bitmap);
		}catch( Exception e ){
Functions.debuglog( "", "SetBmp() " + e.getMessage() );
		}
	}
}

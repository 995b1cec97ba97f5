/*
 * Keeps one image view and three text views together for reuse.
 */
package jp.ne.telronor.apps.manoli;

import android.widget.ImageView;
import android.widget.TextView;

//view保持用のクラス
class Holder {
	ImageView imageView;
	TextView textView;
	TextView textView2;
	TextView textView3;
}

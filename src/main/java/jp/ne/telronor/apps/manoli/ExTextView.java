package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used in layouts for the message texts that are typed out a few characters at a time.
 * It adds nothing to TextView.
 */
public class ExTextView extends TextView {

	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

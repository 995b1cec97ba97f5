/*
 * Displays the privacy policy layout with no title bar; it registers no handlers, so the user
 * leaves with the system back key.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class PrivacyView extends Activity {

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy);

        mContext = this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

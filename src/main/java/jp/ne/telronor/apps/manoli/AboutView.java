/*
 * Shows the about screen, whose support button opens a mail app addressed to the support address,
 * with a subject made of the support subject string followed by the app name.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * 会社紹介
 *
 */
public class AboutView extends Activity {

    /**
     * コンテキスト
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.about);

        mContext = this;

        Button btnSupport = (Button) findViewById(R.id.button_support);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"+getString(R.string.support_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject)+getString(R.string.app_name));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();



    }
}

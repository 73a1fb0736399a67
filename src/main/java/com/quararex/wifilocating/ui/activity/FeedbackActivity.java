package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.StringUtils;

/** Sends the user's feedback and contact to the server (feedback.php). */
public class FeedbackActivity extends Activity {
    private EditText infoInput;
    private EditText contactInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        infoInput = (EditText) findViewById(R.id.act_feedback_info);
        contactInput = (EditText) findViewById(R.id.act_feedback_contact);
    }

    public void btnSend(View v) {
        final String info = infoInput.getText().toString();
        final String contact = contactInput.getText().toString();
        if (StringUtils.isBlank(info)) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return Boolean.valueOf(ApiClient.submitFeedback(info, contact));
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                Toast.makeText(FeedbackActivity.this, sent.booleanValue() ? R.string.act_feedback_sent
                        : R.string.act_feedback_failed, Toast.LENGTH_SHORT).show();
                if (sent.booleanValue()) {
                    finish();
                }
            }
        }.execute();
    }
}

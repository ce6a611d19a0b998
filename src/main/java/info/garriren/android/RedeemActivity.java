/*
 * Drives a single redeem form. The button trims the e-mail, requests the redeem endpoint with
 * Volley and shows the outcome in the message view. A JSON reply whose "success" is "1" saves the
 * e-mail and the end date to MyPrefsFile. Any other reply shows its "message", while network and
 * parse failures show the connection notice.
 */
package info.garriren.android;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges eWenda points for the premium period: sends the e-mail to the API's redeem.php and, on
 * success, stores "email" and "end" (dd/MM/yyyy), which Word reads.
 */
public class RedeemActivity extends AppCompatActivity {

    private EditText emailField;
    private TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailField = findViewById(R.id.email);
        messageView = findViewById(R.id.message);
        findViewById(R.id.redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem(emailField.getText().toString().trim());
            }
        });
    }

    private void redeem(final String email) {
        // The text was trimmed before this check, so an empty or whitespace-only entry never
        // reaches the network.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getBaseContext(), "请输入你的 eWenda e问答电邮", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = PreferenceManager.getDefaultSharedPreferences(this).getString("api", getString(R.string.api))
                + "redeem.php?email=" + Uri.encode(email);
        // A StringRequest given only a URL sends a GET, and Volley delivers both callbacks on the
        // main thread, so they may update views.
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showRedeemResponse(response, email);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        messageView.setText("请检查网络连接");
                    }
                });
        Volley.newRequestQueue(this).add(request);
    }

    private void showRedeemResponse(String response, String email) {
        try {
            JSONObject object = new JSONObject(response);
            // getString throws when "success" is missing, which ends in the catch below with the
            // connection notice.
            if (object.getString("success").equals("1")) {
                String end = object.getString("end");
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                editor.putString("email", email);
                editor.putString("end", end);
                // apply writes to disk asynchronously, but other readers of MyPrefsFile see the
                // new values at once.
                editor.apply();
                messageView.setText("兑换成功！免费功能将在 " + end + " 截止");
            } else {
                // optString gives an empty string when the reply has no message, which leaves the
                // view blank.
                messageView.setText(object.optString("message"));
            }
        } catch (JSONException e) {
            messageView.setText("请检查网络连接");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

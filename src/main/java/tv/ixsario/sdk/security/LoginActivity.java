/*
 * Signs the user in and hands the access token back to the activity that started it. startMe
 * passes the client credentials and a forced flag as extras. onCreate either returns a token kept
 * in private preferences at once or shows the form. A submit runs the oauth/token call on a
 * background thread, then on the UI thread either saves the token and finishes, or re-enables the
 * button and shows a failure toast. tokenStore is set in onCreate and used by both paths, so
 * onClick relies on onCreate having run first.
 */
package tv.ixsario.sdk.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsario.xcapi.XCAPI;

import org.androidannotations.api.BackgroundExecutor;

import tv.ixsario.sdk.R;

/**
 * 登录页：用户名、密码登录后台，以RESULT_OK和"access_token"返回调用方。
 * 非强制登录时，直接返回上次登录保存的token。
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();
    private static final String EXTRA_FORCED = "forced";
    /**
     * One name serves as the preferences key for the kept token, the JSON field read from the
     * reply and the result extra, so the three stay in step.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private SharedPreferences tokenStore;

    public static void startMe(Activity caller, int requestCode, String clientId, String clientSecret, boolean forced) {
        Intent i = new Intent(caller, LoginActivity.class);
        i.putExtra("client_id", clientId);
        i.putExtra("client_secret", clientSecret);
        i.putExtra(EXTRA_FORCED, forced);
        caller.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store name is fixed, so every start of this activity in the app shares one kept
        // token.
        tokenStore = getSharedPreferences("xcsdk_login", Context.MODE_PRIVATE);
        String kept = tokenStore.getString(KEY_ACCESS_TOKEN, null);
        // The shortcut needs a kept token and a false or absent forced flag; forced true always
        // shows the form, even when a token is kept.
        if (kept != null && !getIntent().getBooleanExtra(EXTRA_FORCED, false)) {
            signedIn(kept);
            // Returning here skips setContentView, because signedIn has already finished the
            // activity.
            return;
        }
        setContentView(R.layout.xcsdk_login);
        findViewById(R.id.xcsdk_login_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on the UI thread before the task starts, since the background
        // thread must not touch views.
        final String username = ((EditText) findViewById(R.id.xcsdk_login_username)).getText().toString();
        final String password = ((EditText) findViewById(R.id.xcsdk_login_password)).getText().toString();
        // Disabling the button blocks a second submit while one is running; only the failure
        // branch turns it back on.
        v.setEnabled(false);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String token = null;
                // Any exception from the call, or from reading access_token out of the reply,
                // leaves token null, which the UI step treats as a failed sign-in.
                try {
                    token = XCAPI.call("oauth/token", "client_id", getIntent().getStringExtra("client_id"),
                            "client_secret", getIntent().getStringExtra("client_secret"),
                            "username", username, "password", password).getString(KEY_ACCESS_TOKEN);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "登录失败", e);
                }
                // Copied into a final local so that the inner Runnable can capture it.
                final String accessToken = token;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accessToken != null) {
                            // commit writes synchronously, so the token is stored before the
                            // result goes back to the caller.
                            tokenStore.edit().putString(KEY_ACCESS_TOKEN, accessToken).commit();
                            signedIn(accessToken);
                        } else {
                            findViewById(R.id.xcsdk_login_submit).setEnabled(true);
                            Toast.makeText(LoginActivity.this, R.string.xcsdk_login_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void signedIn(String accessToken) {
        // The caller gets RESULT_OK with the token in the access_token extra; no other result is
        // set here, so leaving with back gives the default cancel.
        setResult(RESULT_OK, new Intent().putExtra(KEY_ACCESS_TOKEN, accessToken));
        finish();
    }
}

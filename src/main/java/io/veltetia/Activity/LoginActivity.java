/*
 * Logs the technician in through NetworkActivity and opens the main screen once its data is
 * synced. A user already stored in Realm skips the form entirely. Otherwise the fields are
 * prefilled from the last saved credentials, and a valid submit shows the progress bar and calls
 * sendLoginRequest. NetworkActivity then reports back through the overridden callbacks, each of
 * which hides or shows the same progress bar. A long press on the title flips the develop flag in
 * mPrefencesHelper.
 */
package io.veltetia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.R;

/**
 * The launcher: logs the technician in and syncs the data, then opens MainActivity.
 * A long press on the title switches between the user and the develop server.
 */
public class LoginActivity extends NetworkActivity implements View.OnClickListener {

    private EditText mUserNameView;
    private EditText mPasswordView;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DatabaseHelperUser.getUser(getRealm()) != null) {
            startMainActivity();
            // Returning here skips setContentView, so the view fields stay null on this path; none
            // of the other methods may run before the layout exists.
            return;
        }
        setContentView(R.layout.activity_login);

        mUserNameView = findViewById(R.id.editText_login_username);
        mPasswordView = findViewById(R.id.editText_login_password);
        mProgressView = findViewById(R.id.progressBar_login);

        // Index 0 holds the user name and index 1 the password; both fill the form so a returning
        // technician only taps login.
        String[] lastUserNamePass = mPrefencesHelper.getLastUserNamePass();
        mUserNameView.setText(lastUserNamePass[0]);
        mPasswordView.setText(lastUserNamePass[1]);

        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.textView_login_title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isDevelop = mPrefencesHelper.changeIsDevelop();
                Toast.makeText(LoginActivity.this, isDevelop ? R.string.text_develop_mode_on
                        : R.string.text_develop_mode_off, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        attemptLogin();
    }

    private void attemptLogin() {
        String userName = mUserNameView.getText().toString().trim();
        // Only the user name is trimmed; spaces in the password are kept and sent as typed.
        String password = mPasswordView.getText().toString();

        // Only the first empty field gets an error and the focus, and no request is sent until
        // both are filled.
        if (TextUtils.isEmpty(userName)) {
            mUserNameView.setError(getString(R.string.error_field_required));
            mUserNameView.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            showProgress(true);
            sendLoginRequest(userName, password);
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }

    @Override
    protected void onDataSynced(Boolean... success) {
        showProgress(false);
        startMainActivity();
    }

    @Override
    protected void onDeviceIdError() {
        showProgress(false);
        Toast.makeText(this, R.string.error_device_id, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onLoginError(String error) {
        showProgress(false);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNetworkConnectionStart() {
        showProgress(true);
    }

    private void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

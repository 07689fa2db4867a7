package io.veltetia.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;
import io.veltetia.Exceptions.CrashHandler;

/**
 * Base of every screen: gives the screen its open Realm and closes it when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Realm mRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // when the app starts: uncaught exceptions are saved, sent and followed by the login screen
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Realm.init(this);
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(getApplicationContext(), Realm.getDefaultInstance()));
        }
    }

    /**
     * Opens the Realm lazily and reopens it if closed; the same instance is returned until
     * onDestroy closes it.
     */
    protected Realm getRealm() {
        if (mRealm == null || mRealm.isClosed()) {
            Realm.init(this);
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }
}

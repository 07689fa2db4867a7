package io.veltetia.Activity;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;

/**
 * Base of every screen: gives the screen its open Realm and closes it when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Realm mRealm;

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

/*
 * Logs a user in and then syncs that user's data from the server, blocking back navigation while a
 * sync runs. A successful login saves the credentials and chains straight into a sync. The sync
 * starts three helpers (user data, non-conformities, meds) that share one HttpHelper, the Volley
 * singleton and the Realm. Each helper's listener records a Boolean result and calls checkFin,
 * which reports to the subclass once all three results are set.
 */
package io.veltetia.Activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import io.veltetia.Data.DatabaseHelperUser;
import io.veltetia.Data.PrefencesHelper;
import io.veltetia.Exceptions.ErrorHandler;
import io.veltetia.Model.User;
import io.veltetia.Network.Helper.SyncHelperConformity;
import io.veltetia.Network.Helper.SyncHelperLogin;
import io.veltetia.Network.Helper.SyncHelperMeds;
import io.veltetia.Network.Helper.SyncHelperUserData;
import io.veltetia.Network.Helper.SyncListener;
import io.veltetia.Network.HttpHelper;
import io.veltetia.Network.NetworkUtil;
import io.veltetia.Network.VolleySingleton;
import io.veltetia.R;

public abstract class NetworkActivity extends BaseActivity {

    private final static String TAG = NetworkActivity.class.getSimpleName();

    protected static final short SYNC_WORKORDERS = 0;
    protected static final short SYNC_NON_CONFIRMITYES = 1;
    protected static final short SYNC_MEDS = 2;

    private static final String SYNC_STATE_USER_DATA = "SYNC_STATE_USER_DATA";
    private static final String SYNC_STATE_NON_CONF = "SYNC_STATE_NON_CONF";
    private static final String SYNC_STATE_NON_CONF_TYPES = "SYNC_STATE_NON_CONF_TYPES";
    private static final String SYNC_STATE_MEDS = "SYNC_STATE_MEDS";


    /**
     * Tri-state results: null means the helper has not reported in the current sync, otherwise the
     * success flag it gave; all three are reset to null when a sync starts.
     */
    private Boolean isUserDataSyneced = null;
    private Boolean isnNonConfSyneced = null;
    private Boolean isMedsSynced = null;

    /**
     * True while a login request is pending; during a sync it holds the isLogingIn flag, which is
     * passed on to the user data and conformity helpers.
     */
    private boolean mLogingIn = false;

    protected final PrefencesHelper mPrefencesHelper = new PrefencesHelper(this);

    /**
     * Built for each login or sync and cleared by checkFin once all results are in, so the next
     * run creates a fresh one.
     */
    private HttpHelper mHttpHelper;

    /**
     * Guards against overlapping syncs and blocks the back button; set before the helpers start
     * and cleared only in checkFin.
     */
    private boolean mIsSyncing = false;
    private String mSyncState = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	/* no back press while we are syncing */
	@Override
	public void onBackPressed() {
		if (!mIsSyncing) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.text_please_vait_sync, Toast.LENGTH_SHORT)
					.show();
		}
	}

    /**
     * Sends the credentials through SyncHelperLogin; on success it stores them in preferences and
     * calls attemptSyncData(true), otherwise the error goes to onLoginError. Every listener path
     * clears mLogingIn.
     */
    protected void sendLoginRequest(final String uName, final String password){
        // Only a toast is shown here; the method does not return, so the request is still built
        // and sent.
        if(!NetworkUtil.checkInternetConnection(this)){
            Toast.makeText(this, getResources().getString(R.string.error_check_internet), Toast.LENGTH_SHORT).show();
        }

        mHttpHelper = new HttpHelper(this);

        new SyncHelperLogin(uName, password, VolleySingleton.getInstance(this),
                mHttpHelper, getRealm(), null,
                        new SyncListener() {
                            @Override
                            public void onSyncComplete(final Boolean success) {
                                mLogingIn = false;
                                if(success) {
                                    new PrefencesHelper(getBaseContext())
                                            .saveLastUserNamePass(uName, password);
                                    attemptSyncData(true);
                                } else {
                                    onLoginError("Error while login");
                                }
                            }
                            @Override
                            public void onDeviceIDError() {
                                onDeviceIdError();
                                mLogingIn = false;
                            }

                            @Override
                            public void onSomethingWrong(final String error) {
                                Log.w(TAG, error);

                                new ErrorHandler(getApplicationContext(), null)
                                        .sendErrorToServer("[LoginReq]" +error);

                                onLoginError(error);
                                mLogingIn = false;
                            }
                        }).sync();
        mLogingIn = true;
    }

    /* sync all data of the logged in user */
    protected void attemptSyncData(final boolean isLogingIn){

        if(!NetworkUtil.checkInternetConnection(this)){
            Toast.makeText(this, getResources().getString(R.string.error_check_internet), Toast.LENGTH_SHORT).show();
        }
        if(mIsSyncing){
            Toast.makeText(this, R.string.text_please_vait_sync, Toast.LENGTH_SHORT).show();
            return;
        }

        // With no stored user this returns before mIsSyncing is set, so no helper is started and
        // no callback fires.
        final User user = DatabaseHelperUser.getUser(getRealm());
        if(user == null){
            Log.e(TAG, "User doesn't login, Please call sendLoginRequest() first!");
            return;
        }
        mLogingIn = isLogingIn;
        final String auth = user.getAuth();

        if(mHttpHelper == null) {
            mHttpHelper = new HttpHelper(this);
        }

        // Clearing the results lets checkFin tell which helpers of this run have reported.
        isUserDataSyneced = null;
        isnNonConfSyneced = null;
        isMedsSynced = null;

        // Set before any helper starts, so an early result reaching checkFin is counted and back
        // presses are blocked from here on.
        mIsSyncing = true;
        onNetworkConnectionStart();

        new SyncHelperUserData(VolleySingleton.getInstance(this),
                mHttpHelper, getRealm(), auth, mLogingIn,
                new SyncListener() {
                    @Override
                    public void onSyncComplete(final Boolean success) {
                        isUserDataSyneced = success;
                        checkFin();
                    }

                    @Override
                    public void onDeviceIDError() {
                        onDeviceIdError();
                    }

                    @Override
                    public void onSomethingWrong(final String error) {
                        Log.w(TAG, error);
                        Toast.makeText(getApplicationContext(), getString(R.string.error_tray_again) + " " +
                                error, Toast.LENGTH_SHORT).show();
                        // The error is sent to the server only when a connection exists; the toast
                        // is shown either way.
                        if(NetworkUtil.checkInternetConnection(getApplicationContext())) {
                            new ErrorHandler(getApplicationContext(), auth)
                                    .sendErrorToServer(mSyncState + " - " +error);
                        }
                        // This path records no result, so checkFin ends the sync only if all three
                        // results were already set.
                        checkFin();
                    }
                }).sync();

        new SyncHelperConformity(VolleySingleton.getInstance(this),
                mHttpHelper, getRealm(), auth, mLogingIn, new SyncListener() {
            // Holds the first of the two completion reports; stays null until the first one
            // arrives.
            private Boolean mFirstReport = null;

            /* reported once for the types and once for the non conformities */
            @Override
            public void onSyncComplete(final Boolean success) {
                // The first report is stored without calling checkFin; the second is ANDed with
                // it, so true then false gives false, and true then true gives true.
                if (mFirstReport == null) {
                    mFirstReport = success;
                    return;
                }
                isnNonConfSyneced = mFirstReport && success;
                checkFin();
            }
            @Override
            public void onDeviceIDError() {
                onDeviceIdError();
            }

            @Override
            public void onSomethingWrong(final String error) {
                Log.w(TAG, error);
                if(NetworkUtil.checkInternetConnection(getApplicationContext())) {
                    new ErrorHandler(getApplicationContext(), auth)
                            .sendErrorToServer(mSyncState + " - " +error);
                }
                checkFin();
            }
        }).sync();

        // Unlike the other two helpers, this one takes no login flag.
        new SyncHelperMeds(VolleySingleton.getInstance(this),
                mHttpHelper, getRealm(), auth, new SyncListener() {
            @Override
            public void onSyncComplete(final Boolean success) {
                isMedsSynced = success;
                checkFin();
            }
            @Override
            public void onDeviceIDError() {
                onDeviceIdError();
            }

            @Override
            public void onSomethingWrong(final String error) {
                Log.w(TAG, error);
                if(NetworkUtil.checkInternetConnection(getApplicationContext())) {
                    new ErrorHandler(getApplicationContext(), auth)
                            .sendErrorToServer(mSyncState + " - " +error);
                }
                checkFin();
            }
        }).sync();
    }

    /**
     * Fires once per sync: it needs mIsSyncing and all three results non-null, then clears
     * mIsSyncing, so later calls from error listeners do nothing.
     */
    private void checkFin(){
        if(mIsSyncing && (isUserDataSyneced != null)
                && (isnNonConfSyneced != null) && (isMedsSynced != null)){
            mIsSyncing = false;
            onDataSynced(isUserDataSyneced, isnNonConfSyneced, isMedsSynced);
            // Cleared so the next login or sync builds a new helper; attemptSyncData creates one
            // when this is null.
            mHttpHelper = null;
        }
    }

    /**
     * Receives three values in the order user data, non-conformities, meds; each is true or false,
     * never null.
     */
    protected abstract void onDataSynced(Boolean... success);

    /**
     * Called from the login listener and from each sync helper on a device ID error; the sync
     * listeners record no result on this path.
     */
    protected abstract void onDeviceIdError();

    /**
     * Receives either the helper's error text or a fixed message when login completes without
     * success.
     */
    protected abstract void onLoginError(String error);

    /**
     * Called once per sync, right after mIsSyncing is set and before the three helpers start.
     */
    protected abstract void onNetworkConnectionStart();

}

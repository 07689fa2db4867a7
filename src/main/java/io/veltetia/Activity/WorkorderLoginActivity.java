/*
 * Lets a technician confirm arrival at a job before testing. The screen shows the work order's
 * client, date, comment and branch. Pressing start either rejects a finished order, jumps straight
 * to testing for an order left with missing monitors, or asks the user to scan the job barcode or
 * give a reason for not scanning. A matching scan or a saved reason leads to startTestActivity.
 * That method marks an active order as started and hands its id to TestActivity.
 */
package io.veltetia.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.veltetia.Data.DatabaseHelperWorkOrder;
import io.veltetia.Model.WorkOrder;
import io.veltetia.R;
import io.veltetia.Util.DateUtil;

import java.text.DateFormatSymbols;

/**
 * An Activity to deal with Workorder Logins.
 * <p/>
 * The primary purpose of this Activity is to either scan the QR code on the jobs or
 * skip the scanning if the jobs doesn't
 * have a QR or have a damaged QR, by writing why this happened.
 */
public class WorkorderLoginActivity extends BaseActivity implements android.content.DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Key used both for the launching intent's extra and for the saved-state bundle.
     */
    public static final String EXTRA_WORKORDER_ID = "Workorder_ID";

    private static final short QR_REQUEST_CODE = 10;

    private static final short CANT_SCAN_REQUEST_CODE = 20;

    /**
     * Match the item positions in R.array.security_options, which onClick(DialogInterface, int)
     * receives as which.
     */
    private static final short READ_BARCODE = 0;

    private static final short READ_NFC = 1;

    private static final short CANT_SCAN = 2;

    private static final String TAG = "WorkorderLoginActivity";

    private WorkOrder mWorkOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_login);

        long workOrderID;
        if (savedInstanceState != null) {
            // On recreation the id comes from the saved state; onSaveInstanceState always writes
            // it, so the -1 check below mainly guards the intent path.
            workOrderID = savedInstanceState.getLong(EXTRA_WORKORDER_ID);
        } else {
            workOrderID = getIntent().getLongExtra(WorkorderLoginActivity.EXTRA_WORKORDER_ID, -1);
        }
        if (workOrderID == -1) {
            Log.e(TAG, "Error with getting workorder ID from Main Activity");
            finish();
            return;
        }

        mWorkOrder = DatabaseHelperWorkOrder.getWorkOrder(getRealm(), workOrderID);
        if (mWorkOrder == null) {
            Log.e(TAG, "Error with getting workorder from DB");
            finish();
            return;
        }
        initViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_WORKORDER_ID, mWorkOrder.getId());
    }

    private void initViews() {
        // Set button click listeners
        findViewById(R.id.button_non_confr_job_login).setOnClickListener(this);
        findViewById(R.id.button_old_non_confr_job_login).setOnClickListener(this);
        findViewById(R.id.button_job_start).setOnClickListener(this);

        // Set client's name
        ((TextView) findViewById(R.id.textView_job_cust_name)).setText(mWorkOrder.getClientName());

        // Set the job date
        try {
            // Expects the date as dash-separated fields with month second and day third. For parts
            // [year, "03", "07"] the day shows "07" and the month shows months[2], the third month
            // name in the default locale.
            String[] tempDate = mWorkOrder.getDate().split("-");
            String month = tempDate[1];
            String day = tempDate[2];
            String[] months = new DateFormatSymbols().getMonths();
            ((TextView) findViewById(R.id.textView_job_date_day)).setText(day);
            int monthNum = Integer.parseInt(month);
            ((TextView) findViewById(R.id.textView_job_date_month)).setText(months[monthNum - 1]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while parse date data : " + e.getMessage());
        }

        // Set the job comment
        ((TextView) findViewById(R.id.textView_job_comment)).setText(mWorkOrder.getJobComment());

        // Set the job branch name
        ((TextView) findViewById(R.id.textView_job_login_branch_name)).setText(mWorkOrder.getBranchName());
    }

    /**
     * Shows the option dialog for finding and reading the QR code and if
     * the code is damaged, the technician can skip reading the QR and write
     * a comment.
     */
    private void showOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_job_oprion_message);
        builder.setItems(R.array.security_options, this);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case READ_BARCODE:
                Intent barcodeIntent = new Intent(WorkorderLoginActivity.this, QrScanActivity.class);
                WorkorderLoginActivity.this.startActivityForResult(barcodeIntent, QR_REQUEST_CODE);
                break;
            case READ_NFC:
                MainActivity.showNotSupportedToast(this);
                break;
            case CANT_SCAN:
                Intent cantScanIntent = new Intent(WorkorderLoginActivity.this, CantScanBarcodeActivity.class);
                // Tells CantScanBarcodeActivity which screen launched it, here with the value 1.
                cantScanIntent.putExtra("Activity", 1);
                WorkorderLoginActivity.this.startActivityForResult(cantScanIntent, CANT_SCAN_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_job_start:
                // A finished order cannot be reopened; an order left in STATE_MISSING_MONITORS
                // skips barcode verification because the site was already confirmed.
                if (mWorkOrder.getJobState() == WorkOrder.STATE_FINISHED) {
                    Toast.makeText(getBaseContext(), R.string.text_job_already_finished, Toast.LENGTH_SHORT).show();
                } else {
                    if (mWorkOrder.getJobState() == WorkOrder.STATE_MISSING_MONITORS) {
                        startTestActivity();
                    } else {
                        showOptionDialog();
                    }
                }
                break;
            case R.id.button_non_confr_job_login:
                Intent intent = new Intent(this, NonConfirmityAddUpdateActivity.class);
                intent.putExtra(NonConfirmityAddUpdateActivity.EXTRA_BRANCH_ID, mWorkOrder.getBranchid());
                intent.putExtra(NonConfirmityAddUpdateActivity.EXTRA_LOCK_BRANCH_SPINNER, true);
                startActivity(intent);
                break;
            case R.id.button_old_non_confr_job_login:
                Intent i = new Intent(this, NonConformityListActivity.class);
                i.putExtra(NonConformityListActivity.EXTRA_BRANCH_NAME, mWorkOrder.getBranchName());
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels from either child activity stop here, so the RESULT_OK checks below only rule
        // out other result codes.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, R.string.text_canceled, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (requestCode) {
            case QR_REQUEST_CODE:
                String barcodeText = data.getStringExtra(QrScanActivity.EXTRA_BARCODE);
                if (resultCode == RESULT_OK) {
                    // The scan is accepted only when it equals the work order's stored barcode
                    // value exactly.
                    if (mWorkOrder.getBarcodeValue().equals(barcodeText)) {

                        startTestActivity();
                    } else {
                        Toast.makeText(this, R.string.error_qr_code_didnt_match, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CANT_SCAN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        String comment = data.getStringExtra(CantScanBarcodeActivity.EXTRA_COMMENT);
                        // The typed reason is stored on the work order and stands in for a
                        // successful scan.
                        DatabaseHelperWorkOrder.setCantScanComment(getRealm(), mWorkOrder, comment);
                        startTestActivity();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.error_invalid_barcode, Toast.LENGTH_SHORT).show();
                    }
                }
            default:
                break;
        }
    }

    private void startTestActivity() {
        // Only an active order gets the started state and start stamp, so resuming a started order
        // keeps its first start time.
        if (mWorkOrder.getJobState() == WorkOrder.STATE_ACTIVE) {
            DatabaseHelperWorkOrder.updateWorkOrderState(getRealm(), mWorkOrder, WorkOrder.STATE_STARTED, DateUtil.getCurrentAsStampString(), null);
        }
        Intent i = new Intent(WorkorderLoginActivity.this, TestActivity.class);
        i.putExtra(TestActivity.EXTRA_WORKORDER_ID, mWorkOrder.getId());
        startActivity(i);
        // Closing this screen removes it from the back stack, so leaving TestActivity does not
        // return to the login step.
        finish();
    }
}

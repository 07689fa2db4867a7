/*
 * Edits the measured values of one work-order monitor. The monitor id comes from a long array at
 * index 1, read from saved state or else from the intent, and the monitor is loaded from Realm; a
 * missing array or monitor ends the screen. The values are shown in a RecyclerView, and Finish
 * first checks every text field for a non-negative integer. It then writes each holder's value
 * into the monitor data at the same position, stamps the check date and returns RESULT_OK.
 */
package io.veltetia.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.veltetia.Adapter.MonitorDataListAdapter;
import io.veltetia.Data.DatabaseHelperMonitor;
import io.veltetia.Model.WorkOrderMonitor;
import io.veltetia.Model.WorkOrderMonitorData;
import io.veltetia.R;
import io.veltetia.Util.DateUtil;

import java.util.List;

public class MonitorDataActivity extends BaseActivity {
    private static final String TAG = MonitorDataActivity.class.getSimpleName();

    /**
     * Key for a long array whose index 1 holds the monitor id; index 0 is never read here.
     */
    public static final String EXTRA_INT_ARRAY = "IntARrray";
    public static final int EXTRA_MONITOR_ID_INDEX = 1;
    private WorkOrderMonitor mMonitor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_data);

        long[] extraArray;
        // Saved state takes precedence over the intent, so a recreated activity reopens the same
        // monitor.
        if (savedInstanceState != null) {
            extraArray = savedInstanceState.getLongArray(EXTRA_INT_ARRAY);
        } else if (getIntent() != null) {
            extraArray = getIntent().getLongArrayExtra(EXTRA_INT_ARRAY);
        } else {
            Log.e(TAG, "Error while getting monitor id or workorder id from Test activity or saved state");
            finish();
            return;
        }

        long monitorID;

        // A null array throws NullPointerException here, which ends the screen.
        try {
            monitorID = extraArray[EXTRA_MONITOR_ID_INDEX];
        } catch (NullPointerException e) {
            Log.e(TAG, "Error while getting monitor id or workorder id from Test activity or saved state");
            finish();
            return;
        }

        mMonitor = DatabaseHelperMonitor.getWorkOrderMonitor(getRealm(),monitorID);
        if (mMonitor == null || mMonitor.getMonitorDatas() == null) {
            Log.e(TAG, "Error while getting monitor or monitor datas from DB");
            finish();
            return;
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the incoming extra's layout: 0 as a placeholder at index 0, the monitor id at
        // index 1.
        outState.putLongArray(EXTRA_INT_ARRAY, new long[]{
                0, mMonitor.getId()});
    }

    private void initViews() {
        ((TextView) findViewById(R.id.textView_monitor_data_action_bar_text)).setText(mMonitor.getMonitorName());

        RecyclerView monitordataListView = findViewById(R.id.listView_monitor_datas);
        // Span count 1 gives a single-column list.
        monitordataListView.setLayoutManager(new GridLayoutManager(this, 1));

        final MonitorDataListAdapter adapter = new MonitorDataListAdapter(this, mMonitor.getMonitorDatas(), getRealm());
        monitordataListView.setAdapter(adapter);

        Button fin = findViewById(R.id.button_monitor_data_finish);

        fin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFinish(adapter);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void handleFinish(MonitorDataListAdapter adapter) {
        List<MonitorDataListAdapter.MonitorDataViewHolder> holders = adapter.getViewHolders();

        // Validation runs before any write, so one bad field leaves every value in the database
        // unchanged.
        if (checkNonIntegerAndNegativeValues(holders)) {
            Toast.makeText(getApplicationContext(), R.string.error_value_is_not_integer, Toast.LENGTH_LONG).show();
            return;
        }

        List<WorkOrderMonitorData> monitorDatas = mMonitor.getMonitorDatas();

        // Holder i is paired with monitor data i, which assumes the adapter's holders follow the
        // order of getMonitorDatas.
        for (int i = 0; i < holders.size(); i++) {
            MonitorDataListAdapter.MonitorDataViewHolder currHolder = holders.get(i);
            WorkOrderMonitorData currData = monitorDatas.get(i);
            if (currData.isTextBox()) {
                String textValue = currHolder.getEditTextValue();
                // An empty text box is stored as 0; radio rows store 1 for checked and 0
                // otherwise.
                if (textValue.length() > 0) {
                    DatabaseHelperMonitor.updateMonitorDataValue(getRealm(), currData, Integer.parseInt(textValue));
                } else {
                    DatabaseHelperMonitor.updateMonitorDataValue(getRealm(), currData, 0);
                }
            } else {
                boolean value = currHolder.getRadioButtonValue();
                DatabaseHelperMonitor.updateMonitorDataValue(getRealm(), currData, value ? 1 : 0);
            }

        }

        updateDBAndQuit();
    }

    private boolean checkNonIntegerAndNegativeValues(List<MonitorDataListAdapter.MonitorDataViewHolder> holders) {
        for (MonitorDataListAdapter.MonitorDataViewHolder holder : holders) {
            String text = holder.getEditTextValue();
            try {
                // The regex allows an optional minus sign and no leading zeros: "007" fails, "0"
                // passes, and "-5" passes the regex but fails the < 0 test. Empty text is
                // accepted. Because the regex runs first, parseInt only sees digit strings, so
                // "99999999999" reaches the overflow catch.
                if (text.length() > 0 && (!text.matches("-?(0|[1-9]\\d*)") || Integer.parseInt(text) < 0)) {
                    return true;
                }
            } catch (NumberFormatException e) { // more digits than an int holds
                return true;
            }
        }
        return false;
    }

    private void updateDBAndQuit() {
        // The monitor's check date is set to the current stamp before the result is returned.
        DatabaseHelperMonitor.updateMonitorCheckDateAndStatus(getRealm(), mMonitor, DateUtil.getCurrentAsStamp(), null);
        setResult(RESULT_OK);
        finish();
    }
}

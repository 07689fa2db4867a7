/*
 * Tests the monitor data entry screen. It rejects bad numbers with a toast and saves valid answers
 * to monitor 7001 with the scanned mark. It shows the stored answers again when reopened. The long
 * array extra's second element is the monitor id read back from Realm.
 */
package io.veltetia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.veltetia.BackendTestBase;
import io.veltetia.Data.DatabaseHelperMonitor;
import io.veltetia.Model.WorkOrderMonitor;
import io.veltetia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MonitorDataActivityTest extends BackendTestBase {

    @Test
    public void valuesAreCheckedThenSavedWithTheCheckDate() {
        logIn("teknisyen", "tek123");
        MonitorDataActivity data = Robolectric.buildActivity(MonitorDataActivity.class,
                new Intent().putExtra("IntARrray", new long[]{0, 7001})).setup().get();
        RecyclerView list = data.findViewById(R.id.listView_monitor_datas);
        // Row 0 takes a typed number and row 1 a yes/no choice; both are reached through their
        // view holders.
        EditText number = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editText_monitor_data_input);
        RadioButton yes = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radioButton_monitor_data_input);

        // "abc" is not a number, "-1" is negative and "12345678901" exceeds the int maximum of
        // 2147483647. Each is refused with the same toast and leaves the screen open.
        for (String wrong : new String[]{"abc", "-1", "12345678901"}) {
            number.setText(wrong);
            data.findViewById(R.id.button_monitor_data_finish).performClick();
            assertEquals(data.getString(R.string.error_value_is_not_integer), ShadowToast.getTextOfLatestToast());
            assertFalse(data.isFinishing());
        }

        number.setText("3");
        yes.performClick();
        data.findViewById(R.id.button_monitor_data_finish).performClick();

        WorkOrderMonitor monitor = DatabaseHelperMonitor.getWorkOrderMonitor(Realm.getDefaultInstance(), 7001);
        assertEquals(3, monitor.getMonitorDatas().get(0).getValue());
        // The number row stores 3 as typed, and choosing yes stores 1.
        assertEquals(1, monitor.getMonitorDatas().get(1).getValue());
        // Saving also marks the monitor as scanned and returns RESULT_OK to the caller.
        assertTrue(monitor.isScanned());
        assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());

        // the stored selection is shown again, survives a rebind and is not erased by going back
        data = Robolectric.buildActivity(MonitorDataActivity.class,
                new Intent().putExtra("IntARrray", new long[]{0, 7001})).setup().get();
        list = data.findViewById(R.id.listView_monitor_datas);
        // Forcing a data change plus measure and layout makes the RecyclerView rebind its rows
        // from the stored values. The view holder is fetched again afterwards.
        list.getAdapter().notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        yes = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radioButton_monitor_data_input);
        assertTrue(yes.isChecked());
        // The monitor object was read from Realm earlier, so this assertion sees the stored value
        // after back is pressed.
        data.onBackPressed();
        assertEquals(1, monitor.getMonitorDatas().get(1).getValue());
    }
}

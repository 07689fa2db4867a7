/*
 * Fills monitor rows with the monitor name. Unscanned monitors get a button that passes that
 * monitor to the supplied listener, while scanned monitors get a checked box and a hidden button.
 */
package io.veltetia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import io.veltetia.Model.WorkOrderMonitor;
import io.veltetia.R;

import java.util.List;

public class MonitorListAdapter extends ListAdapter<WorkOrderMonitor> {
    public interface OnItemCantScanQRBtnClickListener {
        void onItemCantScanButtonClick(WorkOrderMonitor monitor);
    }
    private OnItemCantScanQRBtnClickListener listener;

    public MonitorListAdapter(Context cx, List<WorkOrderMonitor> dataList, OnItemCantScanQRBtnClickListener listener) {
        super(cx, dataList);
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    protected View prepareView(LayoutInflater layoutInflater, int position) {
        View v = layoutInflater.inflate(R.layout.monitor_list_item_layout, null);
        final WorkOrderMonitor curr = mDataList.get(position);

        TextView monitorName = v.findViewById(R.id.textView_monitor_name);
        monitorName.setText(curr.getMonitorName());

        Button b = v.findViewById(R.id.button_monitor_cant_read_qr);
        // Scanned rows check the box and hide the button with INVISIBLE, so the button still takes
        // up its space. Unscanned rows leave the checkbox as the layout defines it and get the
        // click handler instead.
        if(curr.isScanned()) {
            CheckBox checkBox = v.findViewById(R.id.checkBox_test_complated);
            checkBox.setChecked(true);
            b.setVisibility(View.INVISIBLE);
        } else {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The monitor passed on is the one bound to this row when the view was
                    // prepared.
                    listener.onItemCantScanButtonClick(curr);
                }
            });
        }
        return v;
    }
}

/*
 * Fills work order rows with the client name, the date, and a state label and icon chosen from the
 * job state. The label is taken by index from the job_state string array, and the time view is
 * hidden on every row.
 */
package io.veltetia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.veltetia.Model.WorkOrder;
import io.veltetia.R;

import java.util.List;

public class WorkOrderListAdapter extends ListAdapter<WorkOrder> {
    private static final String TAG = WorkOrderListAdapter.class.getSimpleName();
    public WorkOrderListAdapter(Context cx, List<WorkOrder> dataList) {
        super(cx, dataList);
    }

    @Override
    protected View prepareView(LayoutInflater layoutInflater, int position) {
        View view;
        //İş emri satırı düzenlenmesi
        view = layoutInflater.inflate(R.layout.job_layout, null);

        TextView custName = view.findViewById(R.id.text_view_job_cust_name);
        TextView jobDate = view.findViewById(R.id.text_view_job_date);
        TextView jobTime = view.findViewById(R.id.textView_job_time);
        TextView jobStatus = view.findViewById(R.id.text_view_job_status);
        ImageView jobStatusImage = view.findViewById(R.id.image_view_job_status);

        int state;
        String stateString;
        int drawID;

        WorkOrder workOrder = mDataList.get(position);
        state = workOrder.getJobState();
        // The switch below indexes this array from 0 to 4, so a STATE_MISSING_MONITORS row needs
        // at least five entries.
        String[] stateArray = cx.getResources().getStringArray(R.array.job_state);

        // These defaults stay when the state matches no case, so an unknown state shows like
        // STATE_ACTIVE: the label at index 0 and the not-started icon.
        stateString = stateArray[0];
        drawID = R.drawable.job_not_started;
        // Example: STATE_PAUSED selects the label at index 2 and the job_paused drawable, and
        // STATE_FINISHED selects index 3 and job_done.
        switch (state) {
            case WorkOrder.STATE_ACTIVE: {
                stateString = stateArray[0];
                drawID = R.drawable.job_not_started;
            } break;
            case WorkOrder.STATE_STARTED: {
                stateString = stateArray[1];
                drawID = R.drawable.job_not_finished;
            } break;
            case WorkOrder.STATE_PAUSED: {
                stateString = stateArray[2];
                drawID = R.drawable.job_paused;
            } break;
            case WorkOrder.STATE_FINISHED: {
                stateString = stateArray[3];
                drawID = R.drawable.job_done;
            } break;
            case WorkOrder.STATE_MISSING_MONITORS: {
                stateString = stateArray[4];
                drawID = R.drawable.job_missing_monitors;
            } break;
        }

        custName.setText(workOrder.getClientName());
        jobDate.setText(workOrder.getDate());
        // GONE removes the time view on every row, so the layout does not keep space for it.
        jobTime.setVisibility(View.GONE);
        jobStatus.setText(stateString);
        jobStatusImage.setImageResource(drawID);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }
}

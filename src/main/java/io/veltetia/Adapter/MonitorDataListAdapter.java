/*
 * Binds WorkOrderMonitorData entries into RecyclerView rows, and each row shows a title with
 * either a numeric text field or a radio button. The adapter copies the incoming list, builds one
 * holder per view type, and keeps the created holders so callers can read each row's text or radio
 * state afterwards. All radio rows share one adapter-wide selected position, so after each rebind
 * at most one radio row is checked.
 */
package io.veltetia.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.veltetia.Model.WorkOrderMonitorData;
import io.veltetia.R;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class MonitorDataListAdapter extends RecyclerView.Adapter<MonitorDataListAdapter.MonitorDataViewHolder> {
    public class MonitorDataViewHolder extends RecyclerView.ViewHolder{
        private TextView mMonitorDataName;
        private RadioButton mRadioButtonMonitorInput;
        private EditText mEditTextMonitorInpt;
        private Context mContext;

        MonitorDataViewHolder(View itemView, Context cx) {
            super(itemView);
            mMonitorDataName = itemView.findViewById(R.id.textView_monitor_data_name);
            mRadioButtonMonitorInput = itemView.findViewById(R.id.radioButton_monitor_data_input);
            mEditTextMonitorInpt = itemView.findViewById(R.id.editText_monitor_data_input);
            mContext = cx;
        }
        void bindData(WorkOrderMonitorData data) {
            String name = data.getTitle();

            // The old value is added only when it is positive. For example, title "A" with old
            // value 3 shows "A (3)", while an old value of 0 shows just "A".
            if(data.getOldValue() > 0) name = name + " (" + data.getOldValue() + ")";
            mMonitorDataName.setText(name);

            if(data.isTextBox()) {
                mEditTextMonitorInpt.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mRadioButtonMonitorInput.setVisibility(View.INVISIBLE);

                // A value of zero or less leaves the field's current text unchanged instead of
                // writing 0.
                if(data.getValue() > 0) mEditTextMonitorInpt.setText(String.valueOf(data.getValue()));

                mEditTextMonitorInpt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The keyboard is hidden only when the field loses focus, and any failure
                        // is logged under the adapter's TAG instead of being thrown.
                        if(!hasFocus) {
                            try {
                                hideKeyboard(v.getRootView());
                            } catch (Exception ex) {
                                Log.e(TAG, "Klavye hatası" + ex.getMessage());
                            }
                        }
                    }
                });
            } else {
                mEditTextMonitorInpt.setVisibility(View.INVISIBLE);

                // A stored value of 1 preselects this row only while no row is selected yet;
                // otherwise the row is checked exactly when its position matches the shared
                // selection. Example: rows 0 to 2, where row 1 stores 1, bind as unchecked,
                // checked (the selection becomes 1), then unchecked.
                if(data.getValue() == 1 && mLastSelectedPosition == -1){
                    mRadioButtonMonitorInput.setChecked(true);
                    mLastSelectedPosition = getAdapterPosition();
                } else {
                    mRadioButtonMonitorInput.setChecked(mLastSelectedPosition == getAdapterPosition());
                }

                mRadioButtonMonitorInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking moves the shared selection to this row and rebinds every row,
                        // which unchecks the row that was selected before. Once the selection is
                        // no longer -1, a stored value of 1 no longer overrides it.
                        mLastSelectedPosition = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        }

        private void hideKeyboard(View root) {
            // The call uses the root view's window token and is skipped when the input method
            // service is unavailable.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
            }
        }

        public void setFocuasbleEditText(boolean focuasble){
            mEditTextMonitorInpt.setFocusable(focuasble);
        }

        public String getEditTextValue(){
            return mEditTextMonitorInpt.getText().toString();
        }

        public boolean getRadioButtonValue(){
            return mRadioButtonMonitorInput.isChecked();
        }
    }

    private static final String TAG = MonitorDataListAdapter.class.getName();
    private List<WorkOrderMonitorData> mDataList;
    private Context mContext;
    private Realm mRealm;
    /**
     * A value of -1 means no radio row has been selected yet; every holder reads and writes this
     * field.
     */
    private int mLastSelectedPosition = -1;
    private List<MonitorDataViewHolder> mViewHolders;

    public MonitorDataListAdapter(Context cx, List<WorkOrderMonitorData> dataList, Realm realm) {
        mDataList = new ArrayList<>(dataList);
        mViewHolders = new ArrayList<>();
        mContext = cx;
        mRealm = realm;
    }

    @Override
    public MonitorDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater;
        View v = null;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutInflater != null) v = layoutInflater.inflate(R.layout.data_input_layout, null);

        MonitorDataViewHolder holder = new MonitorDataViewHolder(v, mContext);
        // A holder is recorded only while the list holds no more holders than there are data
        // items, so at most one holder beyond the item count is kept.
        if(mViewHolders.size() <= mDataList.size()) mViewHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MonitorDataViewHolder holder, int position) {
        holder.bindData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<MonitorDataViewHolder> getViewHolders() {
        return mViewHolders;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the position is used as the view type, a holder is reused only for the position
        // it was created for.
        return position;
    }
}

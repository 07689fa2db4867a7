/*
 * Fills non-conformity rows with the client name plus a follow-up marker, the department and
 * subdepartment, the definition, the suggestion and the number of each NonConfirmity entry.
 */
package io.veltetia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.veltetia.Model.NonConfirmity;
import io.veltetia.R;

import java.util.List;

public class NonConformityListAdapter extends ListAdapter<NonConfirmity> {

    public NonConformityListAdapter(Context cx, List<NonConfirmity> dataList) {
        super(cx, dataList);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each entry's own ID rather than from its position.
        return mDataList.get(position).getID();
    }

    @Override
    protected View prepareView(LayoutInflater layoutInflater, int position) {
        View view = layoutInflater.inflate(R.layout.non_conf_list_layout, null);

        TextView client = view.findViewById(R.id.textView_branch);
        TextView department = view.findViewById(R.id.textView_department);
        TextView subDepartment = view.findViewById(R.id.textView_subdep);
        TextView description = view.findViewById(R.id.textView_desctription);
        TextView suggestion = view.findViewById(R.id.textView_suggestion);
        TextView date = view.findViewById(R.id.textView_date);

        NonConfirmity curr = mDataList.get(position);
        // Entries in STATE_FOLLOW_UP get the short follow-up string after the client name. Other
        // entries get an empty string, which leaves a trailing space after the name.
        client.setText(curr.getClientName() + " " + (curr.getState() == NonConfirmity.STATE_FOLLOW_UP ? cx.getString(R.string.text_follow_up_short) : ""));

        // Only the exact text "No department" hides the field, and GONE collapses its space; any
        // other value is shown as it is.
        if(curr.getDepartmentName().equals("No department")) {
            department.setVisibility(View.GONE);
        } else {
            department.setText(curr.getDepartmentName());
        }

        // The same exact-match rule applies here with the text "No subdepartment".
        if(curr.getSubDepartmentName().equals("No subdepartment")) {
            subDepartment.setVisibility(View.GONE);
        } else {
            subDepartment.setText(curr.getSubDepartmentName());
        }

        description.setText(curr.getDefinition());
        suggestion.setText(curr.getSuggestion());
        date.setText(curr.getNumber());

        return view;
    }
}

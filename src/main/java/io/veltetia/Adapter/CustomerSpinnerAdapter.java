/*
 * Adapts any list of ICustomer items to a spinner. Each row is a framework dropdown TextView
 * showing getName. getItemId returns the customer's own getId, so selection listeners receive that
 * id instead of the position.
 */
package io.veltetia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.veltetia.Model.ICustomer;

import java.util.List;

/**
 * Spinner adapter showing the names of firms, clients, branches and departments.
 */
public class CustomerSpinnerAdapter extends ListAdapter<ICustomer> {

    public CustomerSpinnerAdapter(Context cx, List<? extends ICustomer> customers) {
        // The unchecked cast lets lists of a concrete customer subtype be passed in.
        super(cx, (List<ICustomer>) customers);
    }

    @Override
    public long getItemId(int position) {
        return mDataList.get(position).getId();
    }

    @Override
    protected View prepareView(LayoutInflater layoutInflater, int position) {
        TextView view = (TextView) layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        view.setText(mDataList.get(position).getName());
        return view;
    }
}

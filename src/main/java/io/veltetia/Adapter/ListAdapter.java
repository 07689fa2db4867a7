package io.veltetia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Soyut(abstract) görünüm noktası adaptör sınıfıdır. Verileri Listview içersine geçirir.
 * Bu sınıf sayesindne bir çok tekrarlı işlemden kurtulmuş oluyoruz.
 *
 */

public abstract class ListAdapter<T> extends BaseAdapter {
    protected List<T> mDataList;
    //veri gösterilim eylemlerinde kaynak olarak kullanılaccak tipte cx değişkeni.
    protected Context cx;

    /**
     * Yapıcı fonksiyon listemizi oluşturur.
     *
     * @param cx       Aktif aktivite
     * @param dataList Verilerin bulunduğu liste.
     */
    public ListAdapter(Context cx, List<T> dataList) {
        // The caller's list is copied, so later changes to it do not reach the adapter, and
        // changes made here do not reach the caller.
        mDataList = new ArrayList<>(dataList);
        this.cx = cx;
    }

    /**
     * Veri listesindeki eleman sayısı.
     *
     * @return liste eleman sayısı
     */
    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * @param position nesnenin konumu
     * @return nesne
     */
    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Satır görünümünü hazırlar.
     *
     * @param position   nesnenin konumu
     * @param convertView Kontrol nesnesi
     * @param parent      Parent kök görünüm nesnesi
     * @return görünümün örneği
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater;
        //Satır düzenlenmesi
        layoutInflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not passed on, so prepareView must build a new row view on every call.
        return prepareView(layoutInflater, position);
    }

    public void addData(T data) {
        mDataList.add(data);
        notifyDataSetChanged();
    }

    public void deleteData(T data) {
        // Removes only the first element equal to data (by equals); if none matches, the list
        // stays the same.
        mDataList.remove(data);
        notifyDataSetChanged();
    }

    public void deleteData(int index) {
        // Throws IndexOutOfBoundsException unless index is between 0 and size-1.
        mDataList.remove(index);
    }

    public void deleteAllData() {
        mDataList.clear();
    }

    public void addAllData(List<T> dataList) {
        mDataList = new ArrayList<>(dataList);
    }


    @Override
    public abstract long getItemId(int position);

    /**
     * Builds the row for position, which runs from 0 to getCount()-1.
     */
    protected abstract View prepareView(LayoutInflater layoutInflater, int position);


}

/* Stand-in for the ad-list wrapper of the AdMob adapter library (its obfuscated name kept): it
   shows the wrapped adapter's rows and passes its data changes on. No ads are fetched here. */
package com.clockbyte.admobadapter.a;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class a extends BaseAdapter {
    private BaseAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public a(Context context, String adUnitId) {
    }

    /** Wraps the adapter whose rows are shown. */
    public void a(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
    }

    // Ad placement settings; without ads they place nothing.
    public void d(int value) {
    }

    public void b(int value) {
    }

    public void c(int value) {
    }

    /** The number of ads fetched: none here. */
    public int c() {
        return 0;
    }

    /** Releases the wrapped adapter. */
    public void d() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter = null;
        }
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }
}

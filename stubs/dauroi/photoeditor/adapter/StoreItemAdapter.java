/* Stand-in for the photo-editor library's StoreItemAdapter: a row per store item with its name
   and a button whose word tells the status; it reports when the last row is shown. */
package dauroi.photoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dauroi.photoeditor.api.response.StoreItem;

public class StoreItemAdapter extends BaseAdapter {
    public interface OnStoreItemClickListener {
        void onItemClick(StoreItem storeItem);

        void onItemButtonClick(StoreItem storeItem);
    }

    public interface OnEndListListener {
        void onEndList(int position);
    }

    private static final String[] STATUS_WORDS = {"Download", "Downloaded", "Installed"};

    private final Context context;
    private final List<StoreItem> items;
    private final OnStoreItemClickListener listener;
    private OnEndListListener endListListener;

    public StoreItemAdapter(Context context, List<StoreItem> items, OnStoreItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setOnEndListListener(OnEndListListener endListListener) {
        this.endListListener = endListListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StoreItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new Button(context));
        }
        final StoreItem item = getItem(position);
        ((TextView) row.getChildAt(0)).setText(item.getName());
        ((Button) row.getChildAt(1)).setText(STATUS_WORDS[item.getStatus()]);
        row.setOnClickListener(v -> listener.onItemClick(item));
        row.getChildAt(1).setOnClickListener(v -> listener.onItemButtonClick(item));
        if (position == getCount() - 1 && endListListener != null) {
            endListListener.onEndList(position);
        }
        return row;
    }
}

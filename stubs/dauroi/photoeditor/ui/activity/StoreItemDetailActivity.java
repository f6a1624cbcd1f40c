/* Stand-in for the photo-editor library's StoreItemDetailActivity: shows the StoreItem given as
   the "storeItem" extra. */
package dauroi.photoeditor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dauroi.photoeditor.api.response.StoreItem;

public class StoreItemDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreItem item = (StoreItem) getIntent().getSerializableExtra("storeItem");
        TextView nameView = new TextView(this);
        nameView.setText(item.getName());
        setContentView(nameView);
    }
}

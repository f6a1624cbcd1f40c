/* Stand-in for the store server that the photo-editor library's StoreApi calls: it reads the
   catalog JSON at the address in the system property store.url (file: or http:; by default the
   sample catalog beside this file), keeps the items of the asked type and returns one page. */
package dauroi.photoeditor.api;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dauroi.photoeditor.api.response.StoreItem;
import dauroi.photoeditor.api.response.StoreItemsResponse;
import dauroi.photoeditor.utils.GsonHelper;

public class StoreApi {
    public static StoreItemsResponse getStoreItems(Context context, String type, String language, int offset, int limit) throws Exception {
        String address = System.getProperty("store.url");
        URL url = address != null ? new URL(address) : StoreApi.class.getResource("catalog.json");
        StoreItemsResponse catalog;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            catalog = GsonHelper.getGson().fromJson(reader, StoreItemsResponse.class);
        }
        List<StoreItem> items = new ArrayList<>();
        for (StoreItem item : catalog.getItems()) {
            if (item.getType().equalsIgnoreCase(type)) {
                items.add(item);
            }
        }
        items = items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
        for (StoreItem item : items) {
            item.resolvePackageUrl(url);
        }
        return new StoreItemsResponse(new ArrayList<>(items));
    }
}

/* Stand-in for the photo-editor library's StoreItemsResponse: one page of store items, and the
   shape of the catalog JSON that StoreApi reads. */
package dauroi.photoeditor.api.response;

import java.util.List;

public class StoreItemsResponse {
    private List<StoreItem> items;

    public StoreItemsResponse(List<StoreItem> items) {
        this.items = items;
    }

    public List<StoreItem> getItems() {
        return items;
    }
}

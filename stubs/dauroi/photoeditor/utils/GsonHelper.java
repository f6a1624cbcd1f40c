/* Stand-in for the photo-editor library's GsonHelper: the shared Gson instance. */
package dauroi.photoeditor.utils;

import com.google.gson.Gson;

public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}

/* Stand-in for the photo-editor library's DownloadHelper: the listeners told of package
   downloads, and the application context that downloads use. */
package dauroi.photoeditor.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dauroi.photoeditor.listener.PackageInstallListener;

public class DownloadHelper {
    private static final DownloadHelper INSTANCE = new DownloadHelper();

    private final List<PackageInstallListener> listeners = new ArrayList<>();
    private Context context;

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    public List<PackageInstallListener> getListeners() {
        return listeners;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

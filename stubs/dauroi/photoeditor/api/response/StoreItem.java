/* Stand-in for the photo-editor library's StoreItem (the library is not served): one package of
   the store, read from the catalog JSON; performAction() downloads it. */
package dauroi.photoeditor.api.response;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import dauroi.photoeditor.database.table.DownloadedPackageTable;
import dauroi.photoeditor.listener.PackageInstallListener;
import dauroi.photoeditor.model.ItemPackageInfo;
import dauroi.photoeditor.utils.DownloadHelper;

public class StoreItem implements Serializable {
    private String packageId;
    private String name;
    private String type;
    private String packageUrl;
    // 0 not downloaded, 1 downloaded, 2 installed
    private int status;

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void resolvePackageUrl(URL catalogUrl) throws Exception {
        packageUrl = new URL(catalogUrl, packageUrl).toString();
    }

    /**
     * Downloads a package that is not downloaded yet into the app's files folder, records it and,
     * on the main thread, tells DownloadHelper's listeners. A failed download changes nothing.
     */
    public void performAction() {
        if (status != 0) return;
        final Context context = DownloadHelper.getInstance().getContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                File dir = new File(context.getFilesDir(), "packages");
                try (InputStream in = new URL(packageUrl).openStream()) {
                    dir.mkdirs();
                    Files.copy(in, new File(dir, packageId).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    new DownloadedPackageTable(context).insert(packageId);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    new File(dir, packageId).delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                if (!downloaded) return;
                ItemPackageInfo info = new ItemPackageInfo(packageId, type);
                for (PackageInstallListener listener : new ArrayList<>(DownloadHelper.getInstance().getListeners())) {
                    listener.onPackageInstalled(info, false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

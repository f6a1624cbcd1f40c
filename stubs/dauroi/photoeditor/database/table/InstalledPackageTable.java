/* Stand-in for the photo-editor library's InstalledPackageTable: the ids of the installed
   packages, in the same database as DownloadedPackageTable. */
package dauroi.photoeditor.database.table;

import android.content.Context;

public class InstalledPackageTable extends DownloadedPackageTable {
    public InstalledPackageTable(Context context) {
        super(context, "installed_package");
    }
}

/* Stand-in for the photo-editor library's PackageInstallListener: told of package downloads. */
package dauroi.photoeditor.listener;

import dauroi.photoeditor.model.ItemPackageInfo;

public interface PackageInstallListener {
    void onPackageInstalled(ItemPackageInfo itemPackage, boolean currentItem);

    void onPackageUpdated(ItemPackageInfo itemPackage);
}

/* Stand-in for the photo-editor library's ItemPackageInfo: a package's id and store type. */
package dauroi.photoeditor.model;

public class ItemPackageInfo {
    private final String packageId;
    private final String type;

    public ItemPackageInfo(String packageId, String type) {
        this.packageId = packageId;
        this.type = type;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getType() {
        return type;
    }
}

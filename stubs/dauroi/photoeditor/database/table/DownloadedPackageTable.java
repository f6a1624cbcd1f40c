/* Stand-in for the photo-editor library's DownloadedPackageTable: the ids of the packages
   downloaded from the store, in an SQLite table keyed by package id. */
package dauroi.photoeditor.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadedPackageTable extends SQLiteOpenHelper {
    private final String table;

    public DownloadedPackageTable(Context context) {
        this(context, "downloaded_package");
    }

    DownloadedPackageTable(Context context, String table) {
        super(context, "photo_editor.db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloaded_package (package_id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE installed_package (package_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String packageId) {
        ContentValues values = new ContentValues();
        values.put("package_id", packageId);
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        close();
    }

    /** Whether the package id is in this table; closeAfter closes the database afterwards. */
    public boolean contains(String packageId, boolean closeAfter) {
        try (Cursor cursor = getReadableDatabase().query(table, null, "package_id = ?", new String[]{packageId}, null, null, null)) {
            return cursor.moveToFirst();
        } finally {
            if (closeAfter) close();
        }
    }
}

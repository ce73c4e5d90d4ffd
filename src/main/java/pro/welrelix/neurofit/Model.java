/*
 * Holds one app-private SQLite database, opened or created by initModels and shared through a
 * static field by every subclass.
 */
package pro.welrelix.neurofit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    protected static SQLiteDatabase db;

    private static final String DB_FILE_NAME = "app.db";

    public static void initModels(Context ctx) {
        db = ctx.openOrCreateDatabase(DB_FILE_NAME, Context.MODE_PRIVATE, null);
    }

}

/*
 * Persists named users in the SQLite user table, where names are unique, and renders them as JSON.
 * save inserts when no id is set and otherwise renames the row. The lookups rebuild users through
 * the private constructor, reading the id at column 0 and the name at column 1.
 */
package pro.welrelix.neurofit;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * User model
 */
public class User extends Model {
    // Table name
    private static final String TABLE_NAME = "user";

    /**
     * Null until save inserts the row or a loader fills it; save branches on it.
     */
    private Long id;
    private String name;

    public User(String name) {
        this.name = name;
    }

    /**
     * Used only by the loaders, which set both fields from a row.
     */
    private User() {
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Long save() {
        ContentValues values = new ContentValues();
        values.put("name", this.name);
        if (this.id == null) {
            // Because the name column is UNIQUE, saving a second user with an existing name makes
            // insert return -1, so null comes back and id stays unset.
            long insertedId = db.insert(this.TABLE_NAME, null, values);
            if (insertedId != -1) {
                this.id = insertedId;
                return this.id;
            } else {
                return null;
            }
        } else {
            final String where = "id = ?";
            int updatedRowCount = db.update(
                this.TABLE_NAME,
                values,
                where,
                new String[]{
                    Long.toString(
                        this.id
                    )
                }
            );
            // An update renames the row; if no row has this id, zero rows change and null is
            // returned.
            if (updatedRowCount == 1) {
                return this.id;
            } else {
                return null;
            }
        }
    }

    public static User getById(long id) {
        final String where = "id = ?";
        final String args[] = {String.valueOf(id)};
        final Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null,
                null);
        User user = null;
        if (cursor.moveToFirst()) {
            user = new User();
            user.id = cursor.getLong(0);
            user.name = cursor.getString(1);
        }
        cursor.close();
        return user;
    }

    public static User getByName(String name) {
        // Exact, case-sensitive match on the name; null when none is found.
        final String where = "name = ?";
        final String args[] = {name};
        final Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null,
                null);
        User user = null;
        if (cursor.moveToFirst()) {
            user = new User();
            user.id = cursor.getLong(0);
            user.name = cursor.getString(1);
        }
        cursor.close();
        return user;
    }

    public static ArrayList<User> getAll() {
        ArrayList<User> users = new ArrayList<User>();
        // All rows come back in the table's own order, with no sorting applied.
        final Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.id = cursor.getLong(0);
                user.name = cursor.getString(1);
                users.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return users;
    }

    public String toJsonString() {
        // An unsaved user renders as an empty object; JSONObject.quote escapes quotes and
        // backslashes in the name.
        if (this.id == null) {
            return "{}";
        }

        return "{\"id\": " + this.id + ", " +
                "\"name\": " + JSONObject.quote(this.name) + "}";
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    public static String getAllUsersJsonString() {
        ArrayList<User> users = User.getAll();
        ArrayList<String> jsonStrings = new ArrayList<String>();

        // [] when there are no users, otherwise the objects joined with ", ".
        if (users.isEmpty()) {
            return "[]";
        }

        for (User user : users) {
            jsonStrings.add(user.toJsonString());
        }
        return "[" + TextUtils.join(", ", jsonStrings) + "]";
    }

    public static void createTable() {
        // The UNIQUE constraint on name is what getByName and the insert failure path rely on.
        db.execSQL("CREATE TABLE IF NOT EXISTS user " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
                "name TEXT NOT NULL UNIQUE" +
            ")");
    }
}

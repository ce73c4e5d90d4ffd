/*
 * Stores one training session as a row of the SQLite training table and renders it as JSON for the
 * page. save inserts a new row or updates an existing one by id. getById and getAllByUser rebuild
 * objects by reading columns by position, so they depend on the column order laid down in
 * createTable. The integer constants encode algorithm, level and visual choices, and getThreshold
 * picks the score a reading must reach for the chosen algorithm and level.
 */
package pro.welrelix.neurofit;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Training model
 */
public class Training extends Model {
    // Table name
    private static final String TABLE_NAME = "training";
    public static final String TAG = "Traing model";

    /**
     * Algo and level constants share the values 1 and 2, so each is only meaningful in its own
     * field.
     */
    public static final int
        TYPE_ALGO_ATT   = 1,
        TYPE_ALGO_MED   = 2,
        TYPE_LEVEL_BASE = 1,
        TYPE_LEVEL_HARD = 2;

    public static final int
        TYPE_VISUAL_FB          = 1,
        TYPE_VISUAL_VIDEO       = 2,
        TYPE_VISUAL_CANDLE      = 3,
        TYPE_VISUAL_EXT_TOY     = 4,
        TYPE_VISUAL_SPACE       = 5;

    /**
     * Score thresholds returned by getThreshold: base attention 65, hard attention 80, meditation
     * 70 at every level.
     */
    public static final int    THRESHOLD_ATT_BASE = 65;
    public static final int    THRESHOLD_MED_BASE = 70;

    public static final int    THRESHOLD_ATT_HARD = 80;
    /**
     * Length of an above-threshold run, in milliseconds, that TrainingBesttime.getFlash needs
     * before it reports a flash when not closing.
     */
    public static final int    FLASH_TIME_MILLIS = 2000;


    /**
     * Null until save runs an insert or a loader fills it; save uses null to choose insert over
     * update.
     */
    protected Long id;
    protected Long userId;
    protected long timestampStart;
    protected long timestampFinish;
    protected long bestInTimestamp;
    /**
     * Eleven percentage buckets; index 0 is stored in column c1 and index i in column c(10*i)
     * otherwise. The array is zero-filled until assigned.
     */
    protected int  corellationData[] = {0,0,0,0,0,0,0,0,0,0,0};
    protected int
        level,
        visual,
        algoType;

    public Long save() {
        ContentValues values = new ContentValues();

        // Identity, type and start fields are written only on insert. An update rewrites the
        // finish time, the best time and the correlation columns.
        if (this.id == null) {
            values.put("user",              this.userId);
            values.put("algo",              this.algoType);
            values.put("level",             this.level);
            values.put("visual",            this.visual);
            values.put("timestampStart",    this.timestampStart);
        }

        values.put("timestampFinish",   this.timestampFinish);

        values.put("bestInTimestamp",    this.bestInTimestamp);

        values.put("c1",    this.corellationData[0]);
        values.put("c10",   this.corellationData[1]);
        values.put("c20",   this.corellationData[2]);
        values.put("c30",   this.corellationData[3]);
        values.put("c40",   this.corellationData[4]);
        values.put("c50",   this.corellationData[5]);
        values.put("c60",   this.corellationData[6]);
        values.put("c70",   this.corellationData[7]);
        values.put("c80",   this.corellationData[8]);
        values.put("c90",   this.corellationData[9]);
        values.put("c100",  this.corellationData[10]);

        if (this.id == null) {
            // db.insert gives the new row id, or -1 when the insert fails, in which case null is
            // returned.
            this.id = db.insert(this.TABLE_NAME, null, values);
            if (this.id != -1) {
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
            // Success means exactly one row matched the id; zero rows, e.g. for a deleted record,
            // return null.
            if (updatedRowCount == 1) {
                return this.id;
            } else {
                return null;
            }
        }
    }

    /**
     * Attention depends on level while meditation ignores it. An attention training with an
     * unknown level, or an unknown algo, gets -1.
     */
    public int getThreshold() {
        if (this.algoType == TYPE_ALGO_ATT) {
            if(this.level == TYPE_LEVEL_BASE) {
                return THRESHOLD_ATT_BASE;
            } else if (this.level == TYPE_LEVEL_HARD) {
                return THRESHOLD_ATT_HARD;
            }
        } else if (this.algoType == TYPE_ALGO_MED) {
            return THRESHOLD_MED_BASE;
        }
        return -1;
    }

    /**
     * Unboxes id, so it may only be called once save or a loader has set it.
     */
    public long getId() {
        return this.id;
    }

    public long getUserId() {
        return this.userId;
    }

    public int getAlgoType() {
        return this.algoType;
    }

    public int getLevel() {
        return this.level;
    }

    public int getVisual() {
        return this.visual;
    }

    public long getTimestampStart() {
        return this.timestampStart;
    }

    public long getTimestampFinish() {
        return this.timestampFinish;
    }

    /**
     * A finish of 0 marks a running session, measured against the clock: start 1000, finish 0 and
     * now 6000 give 5000, while finish 9000 gives 8000.
     */
    public long getTimestampDelta() {
        return (timestampFinish == 0 ?
                    System.currentTimeMillis() - timestampStart :
                    timestampFinish - timestampStart);
    }

    public long getBestInTimestamp() {
        return this.bestInTimestamp;
    }

    public static Training getById(long id) {
        final String where = "id = ?";
        final String args[] = {String.valueOf(id)};
        // A null column list selects every column in table order, which the positional reads below
        // rely on.
        final Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null,
                null);
        Training training = null;
        // No matching row leaves the result null; the cursor is closed in both cases.
        if (cursor.moveToFirst()) {
            training = new Training();

            // Indexes 0..7 follow createTable's order: id, user, algo, level, visual, start,
            // finish, best; indexes 8..18 are c1 through c100.
            training.id =              cursor.getLong(0);
            training.userId =          cursor.getLong(1);
            training.algoType =        cursor.getInt(2);
            training.level =           cursor.getInt(3);
            training.visual =          cursor.getInt(4);
            training.timestampStart =  cursor.getLong(5);
            training.timestampFinish = cursor.getLong(6);
            training.bestInTimestamp = cursor.getLong(7);

            training.corellationData = new int[]{
                cursor.getInt(8),
                cursor.getInt(9),
                cursor.getInt(10),
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.getInt(13),
                cursor.getInt(14),
                cursor.getInt(15),
                cursor.getInt(16),
                cursor.getInt(17),
                cursor.getInt(18)
            };
        }
        cursor.close();
        return training;
    }

    /**
     * Every session of the given user, each rebuilt exactly as getById does.
     */
    public static ArrayList<Training> getAllByUser(User user) {
        ArrayList<Training> trainings = new ArrayList<Training>();

        final String where = "user = ?";
        final String args[] = {String.valueOf(user.getId())};
        // Newest session first, by start time.
        final String order = "timestampStart DESC";
        final Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null, order);

        if (cursor.moveToFirst()) {
            do {
                Training training = new Training();
                training.id =              cursor.getLong(0);
                training.userId =          cursor.getLong(1);
                training.algoType =        cursor.getInt(2);
                training.level =           cursor.getInt(3);
                training.visual =          cursor.getInt(4);
                training.timestampStart =  cursor.getLong(5);
                training.timestampFinish = cursor.getLong(6);
                training.bestInTimestamp = cursor.getLong(7);

                training.corellationData = new int[]{
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getInt(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getInt(14),
                    cursor.getInt(15),
                    cursor.getInt(16),
                    cursor.getInt(17),
                    cursor.getInt(18)
                };

                trainings.add(training);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return trainings;
    }

    public static String getAllByUserJsonString(User user) {
        ArrayList<Training> trainings = Training.getAllByUser(user);
        ArrayList<String> jsonStrings = new ArrayList<String>();

        // No rows give [], and otherwise the objects are joined with ", " inside brackets.
        if (trainings.isEmpty()) {
            return "[]";
        }

        for (Training training : trainings) {
            jsonStrings.add(training.toJsonString());
        }
        return "[" + TextUtils.join(", ", jsonStrings) + "]";
    }

    /**
     * Built by concatenation. Every field is a number, so no quoting is needed, and a null id or
     * userId prints as null.
     */
    public String toJsonString() {
        return  "{\"id\": " + this.id + ", " +
                "\"userId\": " + this.userId + ", " +
                "\"algoType\": " + this.algoType + ", " +
                "\"level\": " + this.level + ", " +
                "\"visual\": " + this.visual + ", " +
                "\"timestampStart\": " + this.timestampStart + ", " +
                "\"timestampFinish\": " + this.timestampFinish + ", " +
                "\"bestInTimestamp\": " + this.bestInTimestamp + ", " +
                "\"correlation\": [" +
                    this.corellationData[0] + ", " +
                    this.corellationData[1] + ", " +
                    this.corellationData[2] + ", " +
                    this.corellationData[3] + ", " +
                    this.corellationData[4] + ", " +
                    this.corellationData[5] + ", " +
                    this.corellationData[6] + ", " +
                    this.corellationData[7] + ", " +
                    this.corellationData[8] + ", " +
                    this.corellationData[9] + ", " +
                    this.corellationData[10] + "]}";
    }

    public static void createTable() {
        // IF NOT EXISTS makes repeated calls a no-op. Any added or reordered column shifts the
        // positions that getById and getAllByUser read, so those reads must be changed to match.
        db.execSQL("CREATE TABLE IF NOT EXISTS training " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "user INTEGER NOT NULL, " +
                " algo INTEGER NOT NULL, " +
                "level INTEGER NOT NULL, " +
                "visual INTEGER NOT NULL, " +
                "timestampStart INTEGER NOT NULL, " +
                "timestampFinish INTEGER, " +
                "bestInTimestamp INTEGER, " +
                "c1 INTEGER, " +
                "c10 INTEGER, " +
                "c20 INTEGER, " +
                "c30 INTEGER, " +
                "c40 INTEGER, " +
                "c50 INTEGER, " +
                "c60 INTEGER, " +
                "c70 INTEGER, " +
                "c80 INTEGER, " +
                "c90 INTEGER, " +
                "c100 INTEGER" +
            ")");
    }
}

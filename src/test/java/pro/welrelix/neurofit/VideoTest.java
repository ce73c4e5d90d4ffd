/*
 * Checks that the app's video list, read from a fake MediaStore, is empty before login and
 * afterwards holds only the training video. That video appears with its duration as minutes and
 * seconds and a local HTTP link that serves the file's bytes. The Videos provider reads the static
 * training file, so the test must set that field before the app queries the provider.
 */
package pro.welrelix.neurofit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static so the Videos instance built by Robolectric can read it; it is null until the test
     * assigns it.
     */
    static File training;

    /** The device's MediaStore with two videos, one of them a training. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Durations are strings of milliseconds, and DATA holds a file path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.Media.DATA});
            c.addRow(new Object[]{"Отпуск", "5000", "/sdcard/holiday.mp4"});
            // 125000 ms is 125 s, which is 2 min 5 s, so the test expects "02:05".
            c.addRow(new Object[]{"Тренинг 1", "125000", training.getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void trainingVideosAreListedWithALinkThatAnswersTheFile() throws Exception {
        training = new File(folder.newFolder("видео"), "тренинг 1.mp4");
        Files.write(training.toPath(), "кадры".getBytes(StandardCharsets.UTF_8));
        // Registers Videos under the "media" authority so MediaStore queries in the app reach this
        // provider.
        Robolectric.buildContentProvider(Videos.class).create("media");
        MainActivity activity = AppRule.start();
        SessionApiInterface api = AppRule.bridge(activity, SessionApiInterface.class);
        // With no user logged in, the list is an empty JSON array even though the provider has
        // rows.
        assertEquals("[]", api.getAllVideoJsonString());

        AppRule.bridge(activity, AuthApiInterface.class).doLogin("Анна");
        String list = api.getAllVideoJsonString();
        // The pattern allows exactly one entry, so the "Отпуск" row must not appear.
        Matcher m = Pattern.compile("\\[\\{\"videoTitle\": \"Тренинг 1\", \"videoDuration\": \"02:05\", \"videoUri\": \"(.+)\"\\}\\]").matcher(list);
        assertTrue(list, m.matches());
        assertTrue(m.group(1).startsWith("http://localhost:3097/"));
        // The third element from AppRule.get must equal the bytes written to the training file
        // above.
        assertEquals("кадры", AppRule.get(m.group(1))[2]);
    }
}

/*
 * Lists training videos from the device's media store and renders them as JSON for the page.
 * getAll walks every external video, keeps those whose lowercased title contains TRAINING, and
 * stores title, a formatted duration and the file path. getAllJsonString then turns each kept
 * video into an object whose URI points at a local HTTP server.
 */
package pro.welrelix.neurofit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Video {
    String videoTitle, videoDuration;
    Uri videoUri;
    public static final String TAG = "Video Model";
    public static final String TRAINING = "тренинг";

    public String getVideoTitle() {
        return videoTitle;
    }

    private void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    private void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoUri() throws UnsupportedEncodingException {
        // The file path is form-encoded and appended straight after the port, with its slashes
        // kept, so "/a b.mp4" becomes "/a+b.mp4" and the server on 3097 maps it back to the file.
        return "http://localhost:3097" + URLEncoder.encode(this.videoUri.toString(), "UTF-8").replace("%2F", "/");
    }

    private void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    @Override
    public String toString() {
        return "Video{" +
                "videoTitle='" + videoTitle + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", videoUri=" + videoUri.getEncodedPath() +
                '}';
    }

    public static String timeConversion(long millseconds) {

        // Hours are not capped at 24: 3725000 ms gives 1 h, 2 min, 5 s, so "01:02:05", while
        // 125000 ms has no hours and gives "02:05".
        int millis = (int) millseconds;
        int seconds = millis % 60000 / 1000;
        int minutes = millis / 60000 % 60;
        int hours   = millis / 3600000;

        if (hours > 0 ){
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    public String toJsonString()
            throws UnsupportedEncodingException {
        // Only the title needs JSONObject.quote: the duration holds digits and colons, and the
        // URL-encoded URI holds no quote or backslash.
        return "{\"videoTitle\": " + JSONObject.quote(this.getVideoTitle()) + ", " +
                "\"videoDuration\": " + "\"" + this.getVideoDuration() + "\", " +
                "\"videoUri\": " + "\"" + this.getVideoUri() + "\"}";
    }

    public static String getAllJsonString(Context ctx)
            throws UnsupportedEncodingException {
        ArrayList<Video> videos = Video.getAll(ctx);
        ArrayList<String> jsonStrings = new ArrayList<String>();

        // No matching videos give [], otherwise the objects are joined with ", ".
        if (videos.isEmpty()) {
            return "[]";
        }

        for (Video video : videos) {
            jsonStrings.add(video.toJsonString());
        }
        return "[" + TextUtils.join(", ", jsonStrings) + "]";
    }

    public static ArrayList<Video> getAll(Context ctx) {

        ContentResolver cr = ctx.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ArrayList <Video> videos = new ArrayList<Video>();

        // Null projection, selection and order ask for every column of every external video, in
        // the provider's default order.
        Cursor cursor = cr.query(uri, null, null, null, null);

        // A null cursor and an empty result both end in the log line and an empty list.
        if (cursor != null && cursor.moveToFirst() )
        {
            do
            {
                String videoTitle = cursor.getString(cursor.getColumnIndex
                        (MediaStore.Video.VideoColumns.TITLE));
                String videoDuration = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Video.VideoColumns.DURATION));
                // DATA is the file path on storage, which later becomes the path part of the local
                // URL.
                String videoUri = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                Log.d(TAG, videoUri);

                // Matching is case-insensitive and looks at the title only; other videos are
                // skipped and their duration is never parsed.
                if (videoTitle.toLowerCase().contains(TRAINING)) {
                    Video model = new Video();
                    model.setVideoTitle(videoTitle);
                    model.setVideoUri(Uri.parse(videoUri));
                    // DURATION comes back as text and is parsed to milliseconds before formatting,
                    // e.g. 125000 becomes "02:05".
                    model.setVideoDuration(Video.timeConversion
                            (Long.parseLong(videoDuration)));

                    videos.add(model);
                }

            }while(cursor.moveToNext());
        } else {
            Log.d(TAG, "Nothing videos");
        }
        if (cursor != null) {
            cursor.close();
        }
        return videos;
    }
}

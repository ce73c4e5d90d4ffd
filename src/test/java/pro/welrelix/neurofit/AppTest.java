/*
 * End-to-end checks of MainActivity under Robolectric. Each test starts the app through AppRule,
 * then drives it through the JavaScript bridges as the page would, or over HTTP against the local
 * server on port 3096. They cover start-up, asset serving, and a check that the page calls only
 * bridge methods annotated with @JavascriptInterface. The rest cover login, toasts, and how
 * trainings are created, stored and listed per user.
 */
package pro.welrelix.neurofit;

import android.database.Cursor;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startKeepsScreenOnMakesTablesAndLoadsThePageWithTheBridges() throws Exception {
        MainActivity activity = AppRule.start();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Counts how many of the two tables exist in sqlite_master; the placeholders bind the type
        // and both names.
        Cursor c = Model.db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = ? AND name IN (?, ?)",
                new String[]{"table", "user", "training"});
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();
        assertNotNull(AppRule.bridge(activity, ApiInterface.class));
        assertNotNull(AppRule.bridge(activity, AuthApiInterface.class));
        assertNotNull(AppRule.bridge(activity, SessionApiInterface.class));
        // The page is expected to load from the app's own server rather than from a file URL.
        assertEquals("http://localhost:3096/", shadowOf((android.webkit.WebView) activity.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
    }

    @Test
    public void serverAnswersAssetsWithTheirTypeAnd404ForAMissingOne() throws Exception {
        MainActivity activity = AppRule.start();
        // A reference copy read straight from the assets, to compare with what the server returns.
        String page = IOUtils.toString(activity.getAssets().open("index.html"), "UTF-8");

        String[] root = AppRule.get("http://localhost:3096/");
        assertEquals("200", root[0]);
        // startsWith because a charset may follow the MIME type.
        assertTrue(root[1].startsWith("text/html"));
        assertEquals(page, root[2]);
        assertEquals(page, AppRule.get("http://localhost:3096/index.html")[2]);
        // A missing asset makes open throw, which the server turns into a 404.
        assertEquals("404", AppRule.get("http://localhost:3096/missing.js")[0]);
    }

    @Test
    public void pageCallsOnlyWhatTheBridgesOffer() throws Exception {
        MainActivity activity = AppRule.start();
        String page = AppRule.get("http://localhost:3096/")[2];

        // Finds calls written as Name.method( for the three bridge names; the \b means
        // "SessionApi.x(" matches only as SessionApi, never as Api.
        Matcher m = Pattern.compile("\\b(Api|AuthApi|SessionApi)\\.(\\w+)\\(").matcher(page);
        int calls = 0;
        while (m.find()) {
            Class<?> type = m.group(1).equals("Api") ? ApiInterface.class
                    : m.group(1).equals("AuthApi") ? AuthApiInterface.class : SessionApiInterface.class;
            boolean offered = false;
            for (java.lang.reflect.Method method : type.getMethods()) {
                // Only methods carrying the annotation count, as WebView exposes only those to
                // JavaScript.
                offered |= method.getName().equals(m.group(2)) && method.isAnnotationPresent(JavascriptInterface.class);
            }
            assertTrue(m.group(0), offered);
            calls++;
        }
        // At least 16 matches are required, so a page with few or no bridge calls can't pass
        // unchecked.
        assertTrue(calls >= 16);
    }

    @Test
    public void loginCreatesTheUserOnceAndLogoutEndsIt() {
        AuthApiInterface auth = AppRule.bridge(AppRule.start(), AuthApiInterface.class);
        assertEquals("[]", auth.getAllUsers());

        String first = auth.doLogin("Анна");
        assertEquals("true", auth.loggined());
        // Logging in again with the same name returns the same user JSON, and a new name gets the
        // next id, 2.
        assertEquals(first, auth.doLogin("Анна"));
        auth.doLogin("Борис");
        assertEquals("[" + first + ", {\"id\": 2, \"name\": \"Борис\"}]", auth.getAllUsers());
        auth.doLogout();
        assertEquals("false", auth.loggined());
    }

    @Test
    public void showToastShowsAShortToast() {
        AppRule.bridge(AppRule.start(), ApiInterface.class).showToast("Введите имя");

        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void trainingStartsOnlyForALoggedInUserWithItsAlgoLevelAndVisual() {
        MainActivity activity = AppRule.start();
        SessionApiInterface api = AppRule.bridge(activity, SessionApiInterface.class);

        // Without a user the call still returns "ok", but nothing runs: getDelta gives -1 and
        // stopTraining returns id 0.
        assertEquals("ok", api.createAndStartTraining("attention", "fb", "normal"));
        assertEquals("-1", api.getDelta());
        assertEquals("0", api.stopTraining());

        AppRule.bridge(activity, AuthApiInterface.class).doLogin("Анна");
        // Upper-case names are accepted; "video" is expected to map to visual 2 and "hard" to
        // level 2.
        api.createAndStartTraining("ATTENTION", "video", "hard");
        assertTrue(Long.parseLong(api.getDelta()) >= 0);
        assertTrue(api.getTrainingData(api.stopTraining()).contains("\"algoType\": 1, \"level\": 2, \"visual\": 2"));

        // Meditation has one level; an unknown visual falls back to fb
        api.createAndStartTraining("meditation", "toy", "hard");
        assertTrue(api.getTrainingData(api.stopTraining()).contains("\"algoType\": 2, \"level\": 1, \"visual\": 1"));

        // The shortcut is expected to store attention, level 1 and fb.
        api.createAndStartTrainingAttentionBaseLevelFB();
        assertTrue(api.getTrainingData(api.stopTraining()).contains("\"algoType\": 1, \"level\": 1, \"visual\": 1"));
    }

    @Test
    public void runningTrainingSavesItselfAndStopStoresTheFinish() throws Exception {
        MainActivity activity = AppRule.start();
        AppRule.bridge(activity, AuthApiInterface.class).doLogin("Анна");
        SessionApiInterface api = AppRule.bridge(activity, SessionApiInterface.class);

        api.createAndStartTraining("attention", "fb", "normal");
        // After 1.5 s the running training is expected to be stored already, with a finish
        // timestamp of 0 until it stops.
        Thread.sleep(1500);
        Training saved = Training.getById(1);
        assertEquals(0, saved.getTimestampFinish());

        long id = Long.parseLong(api.stopTraining());
        // The first stored training gets id 1.
        assertEquals(1, id);
        Training done = Training.getById(id);
        assertTrue(done.getTimestampStart() > 0);
        assertTrue(done.getTimestampFinish() >= done.getTimestampStart());
    }

    @Test
    public void historyListsTheUsersTrainingsNewestFirst() throws Exception {
        MainActivity activity = AppRule.start();
        AuthApiInterface auth = AppRule.bridge(activity, AuthApiInterface.class);
        SessionApiInterface api = AppRule.bridge(activity, SessionApiInterface.class);
        assertEquals("[]", api.getAllTrainingsJsonString());

        auth.doLogin("Анна");
        api.createAndStartTraining("attention", "fb", "normal");
        String first = api.getTrainingData(api.stopTraining());
        // The short sleep keeps the two start times apart, so newest-first order is decided by
        // them.
        Thread.sleep(5);
        api.createAndStartTraining("meditation", "fb", "normal");
        String second = api.getTrainingData(api.stopTraining());

        assertEquals("[" + second + ", " + first + "]", api.getAllTrainingsJsonString());
        auth.doLogin("Борис");
        // Another user sees none of the first user's trainings.
        assertEquals("[]", api.getAllTrainingsJsonString());
        // A padded " 0 " and an unknown id both give "{}".
        assertEquals("{}", api.getTrainingData(" 0 "));
        assertEquals("{}", api.getTrainingData("99"));
    }
}

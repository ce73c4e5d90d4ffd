/*
 * Hosts the app in a WebView that loads pages from a local web server on port 3096 and reaches
 * Java through three JavaScript bridges. onCreate starts the servers, opens the database and
 * creates tables, and then builds the WebView. The Session singleton links the bridges to training
 * state. Leaving the app goes through exitApp, which stops any running training before ending the
 * process, and back is blocked while the headset is connected.
 */
package pro.welrelix.neurofit;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class MainActivity extends Activity {

    public final static String TAG = "Main Activity";

    public final static Logger LOG = Logger.getLogger(MainActivity.class.getName());

    private WebServer server;
    private NanoHTTPD server2;

    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Always keep the screen on
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LOG.log(Level.INFO, "Init...");

        // A failed server start is only printed, and onCreate carries on.
        try {
            server = initWebServer();
            server2 = new NanoHTTPD(3097, new File("/"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must run before anything reads or writes users or trainings, since it opens the shared
        // database those tables live in.
        setupDataBase();
        session = Session.getInstance();

        setupGlobalCookieStorage();
        setupContentContainer();
        setupWebView();
    }

    private void setupDataBase() {
        Model.initModels(this);
        User.createTable();
        Training.createTable();
    }

    private WebServer initWebServer() throws IOException {
        return new WebServer(3096, this);
    }

    private void setupGlobalCookieStorage() {
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    private void setupContentContainer() {
        setContentView(R.layout.activity_main);
    }

    /**
     * Settings and bridges are applied before loadUrl so the first page already has JavaScript and
     * the Api, AuthApi and SessionApi objects available.
     */
    private void setupWebView() {
        WebView indexWebView = locateIndexWebView();
        setupWebViewCookieStorage(indexWebView);
        setupWebViewSettings(indexWebView);
        setApiInterfaces(indexWebView);
        setupWebViewContent(indexWebView);
    }

    private WebView locateIndexWebView() {
        return findViewById(R.id.activity_main_webview);
    }

    private void setupWebViewCookieStorage(WebView indexWebView) {
        // setAcceptThirdPartyCookies exists only from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(indexWebView, true);
        }
    }

    private void setApiInterfaces(WebView indexWebView) {
        indexWebView.addJavascriptInterface(new ApiInterface(this), "Api");
        indexWebView.addJavascriptInterface(new AuthApiInterface(), "AuthApi");
        indexWebView.addJavascriptInterface(new SessionApiInterface(this), "SessionApi");
    }

    private void setupWebViewSettings(WebView wv) {
        WebSettings ws = wv.getSettings();
        // Lets page media play without a user tap.
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(false);
    }

    private void setupWebViewContent(WebView indexWebView) {
        indexWebView.loadUrl("http://localhost:3096/");
    }

    /**
     * Reads assets/index.html as one string; an IOException is logged and rethrown unchecked.
     */
    private String getIndexHtml() {
        try (InputStream is = getAssets().open("index.html")) {
            return IOUtils.toString(is);
        } catch (IOException exception) {
            Log.e("IndexHtmlLoader", "Failed to load the index html.", exception);
            throw new RuntimeException("Failed to load the index html.");
        }
    }

    /**
     * Moves the task to the back first. If a training's headset is connected, it completes and
     * saves that training, then waits 1.5 s so the headset worker can leave its loop and close the
     * stream reader before the process is killed.
     */
    protected void exitApp() {
        moveTaskToBack(true);
        if (Session.getInstance().isHeadSetConnected()) {
            Session.getInstance().stopTrainig();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Each lifecycle hook exits only when the activity is finishing, so a pause or stop from
        // switching apps keeps the process alive.
        if (isFinishing()) {
            exitApp();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        if (isFinishing()) {
            exitApp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (isFinishing()) {
            exitApp();
        }
    }

    @Override
    public void onBackPressed() {
        // A connected headset is taken to mean a training is running. Back then does nothing, and
        // since super is never called, the activity is not finished either.
        boolean isTiming = Session.getInstance().isHeadSetConnected();
        if (isTiming) {
            // Если тренировка запущена, нельзя выходить по android-кнопке "назад"
        } else {
            exitApp();
        }
    }

}

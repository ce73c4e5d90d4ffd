package pro.welrelix.neurofit;

import android.content.Context;

import java.io.IOException;

/**
 * Обобщенный класс сервера. Можно использовать для различных целей.
 */
public class WebServer extends NanoHTTPD {

    final static String TAG = "WebServer";

    /**
     * Hands the app's AssetManager to NanoHTTPD along with the port. The Context itself is not
     * kept.
     */
    public WebServer(int port, Context context)
            throws IOException {
        super(port, context.getAssets());
    }
}

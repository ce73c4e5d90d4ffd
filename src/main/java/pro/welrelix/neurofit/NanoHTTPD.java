package pro.welrelix.neurofit;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local http server on top of fi.iki.elonen.NanoHTTPD: serves the app's assets or the files under
 * a root folder. "/" answers index.html, any other path the file of that name with its MIME type,
 * a missing one 404. Serving starts in the constructor.
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    private AssetManager assets;
    private File wwwroot;

    public NanoHTTPD(int port, AssetManager assets) throws IOException {
        super(port);
        this.assets = assets;
        start();
    }

    public NanoHTTPD(int port, File wwwroot) throws IOException {
        super(port);
        this.wwwroot = wwwroot;
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String name = uri.equals("/") ? "index.html" : uri.substring(1);
        try {
            InputStream is = assets != null ? assets.open(name) : new FileInputStream(new File(wwwroot, name));
            return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(name), is);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }
}

/*
 * Exposes one JavaScript-callable method that shows its text argument as a short Android toast,
 * using the context given at construction.
 */
package pro.welrelix.neurofit;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class ApiInterface {
    private Context ctx;

    public ApiInterface(Context c) {
        ctx = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
    }
}

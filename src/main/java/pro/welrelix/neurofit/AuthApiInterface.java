/*
 * Bridges login state between page JavaScript and the shared Session instance. Login looks a user
 * up by name, creates and saves one when none exists, marks it active and returns it as JSON.
 * Logout clears the active user, and loggined reports whether one is set as the text true or
 * false.
 */
package pro.welrelix.neurofit;

import android.webkit.JavascriptInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthApiInterface {

    public static final Logger LOG = Logger.getLogger(AuthApiInterface.class.getName());

    @JavascriptInterface
    public String getAllUsers() {
        return User.getAllUsersJsonString();
    }

    @JavascriptInterface
    public String doLogin(String username) {
        User u = User.getByName(username);

        if (u == null) {
            u = new User(username);
            u.save();
        }

        LOG.log(Level.INFO, "Login user");
        Session.getInstance().setActiveUser(u);

        return u.toJsonString();
    }

    @JavascriptInterface
    public void doLogout() {
        Session.getInstance().setActiveUser(null);
        LOG.log(Level.INFO, "Logout user");
    }

    @JavascriptInterface
    public String loggined() {
        return Session.getInstance().getActiveUser() != null ? "true" : "false";
    }

}

/*
 * Bridges a page's JavaScript to the training Session: each method marked @JavascriptInterface
 * takes or returns plain strings and forwards to the Session singleton, fetched fresh on every
 * call. Text codes from the page, such as "video" or "hard", are matched without regard to case
 * and turned into Training constants before a session starts. Live readings coming back are
 * checked against their ranges and turned into fixed tokens the page can compare against.
 */
package pro.welrelix.neurofit;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;

/**
 * API service for tranging in html
 *
 */
public class SessionApiInterface {

    public static final String TAG = "SessionApiInterface";
    /**
     * Kept for getAllVideoJsonString, which hands it on for the video lookup.
     */
    private Context ctx;

    public SessionApiInterface(Context c){
        this.ctx = c;
    }


    /**
     * Shortcut that starts an attention training at base level with the fb visual, without any
     * string parsing.
     */
    @JavascriptInterface
    public String createAndStartTrainingAttentionBaseLevelFB(){
        Session.getInstance().createAndStartTrainingAttention(Training.TYPE_LEVEL_BASE, Training.TYPE_VISUAL_FB);
        return "ok";
    }

    @JavascriptInterface
    public String createAndStartTraining(String algoType, String visualExtType, String currentLevelStr){
        Integer visualType;
        Integer level;
        // Visual codes map to Training.TYPE_VISUAL_* values; any other text, such as "toy", yields
        // 0, which matches none of the constants.
        if (visualExtType.compareToIgnoreCase("fb") == 0) {
            visualType = Training.TYPE_VISUAL_FB;
        }  else if(visualExtType.compareToIgnoreCase("video") == 0) {
            visualType = Training.TYPE_VISUAL_VIDEO;
        } else if(visualExtType.compareToIgnoreCase("candle") == 0) {
            visualType = Training.TYPE_VISUAL_CANDLE;
        } else if(visualExtType.compareToIgnoreCase("space") == 0) {
            visualType = Training.TYPE_VISUAL_SPACE;
        } else {
            visualType = 0;
        }

        // Only "attention" uses the level argument: "normal" maps to base, "hard" to hard and
        // anything else to 0. Algo text other than attention or meditation starts nothing, yet the
        // method still returns "ok".
        if (algoType.compareToIgnoreCase("attention") == 0) {

            if (currentLevelStr.compareToIgnoreCase("normal") == 0) {
                level = Training.TYPE_LEVEL_BASE;
            } else if(currentLevelStr.compareToIgnoreCase("hard") == 0) {
                level = Training.TYPE_LEVEL_HARD;
            } else {
                level = 0;
            }

            Log.d(TAG, " Attention with level: " + level + " and visual: " + visualType);

            Session sess = Session.getInstance();
            sess.createAndStartTrainingAttention(level, visualType);

        } else if (algoType.compareToIgnoreCase("meditation") == 0) {

            Log.d(TAG, " Meditation with visual: " + visualType);

            Session sess = Session.getInstance();
            sess.createAndStartTrainingMeditation(visualType);
        }


        return "ok";
    }

    @JavascriptInterface
    public String stopTraining(){
        Session sess = Session.getInstance();
        // The Long from Session.stopTrainig is logged and sent back as decimal text.
        Long result = sess.stopTrainig();
        Log.d(TAG, result.toString());
        return result.toString();
    }

    @JavascriptInterface
    public String isHeadsetConnected(){
        Session sess = Session.getInstance();
        if (sess.isHeadSetConnected()) {
            return "true";
        } else {
            return "false";
        }

    }



    @JavascriptInterface
    public String getStatusConectionString(){
        Session sess = Session.getInstance();
        return sess.getStatusConectionString();
    }

    @JavascriptInterface
    public String getCurrentValue(){
        Session sess = Session.getInstance();
        Integer currentValue = sess.getCurrentValue();

        // Only 0..100 is passed through as digits; null or anything outside that range, e.g. -1 or
        // 120, becomes the token valueNoneData.
        if (currentValue == null) {
            return "valueNoneData";
        } else if (currentValue >= 0 && currentValue <= 100) {
            return currentValue.toString();
        }
        return "valueNoneData";
    }

    @JavascriptInterface
    public String getCurrentSignal(){
        Session sess = Session.getInstance();
        Integer currentSignal = sess.getCurrentSignal();

        // Signal is bucketed into tokens: 0 is signalZero, 1..25 signalOne, 26..50 signalTwo,
        // 51..75 signalThree, 76..99 signalFour and exactly 100 signalFive; e.g. 60 gives
        // signalThree.
        if (currentSignal == null) {
            return "signalNoneData";
        } else if (currentSignal == 0) {
            return "signalZero";
        } else if (currentSignal > 0 && currentSignal <= 25) {
            return "signalOne";
        } else if(currentSignal > 25 && currentSignal <= 50) {
            return "signalTwo";
        } else if(currentSignal > 50 && currentSignal <= 75) {
            return "signalThree";
        } else if(currentSignal > 75 && currentSignal <= 99) {
            return "signalFour";
        } else if(currentSignal == 100) {
            return "signalFive";
        }
        // Negative values and values above 100 fall through to an empty string, distinct from the
        // null token.
        return "";
    }

    @JavascriptInterface
    public String getJsonTimeValues(){
        Session sess = Session.getInstance();
        return sess.getJsonTimeValues();
    }

    @JavascriptInterface
    public String getDelta(){
        Session sess = Session.getInstance();
        // The delta arrives as a long and is sent as its decimal text.
        return Long.toString(sess.getDelta());
    }


    @JavascriptInterface
    public String getTrainingData(String idString){
        // Surrounding whitespace is trimmed before parsing; an id of zero or below returns an
        // empty JSON object without asking the session.
        Long id = Long.parseLong(idString.trim());
        if (id > 0) {
            Session sess = Session.getInstance();
            return sess.getTrainingData(id);
        } else {
            return "{}";
        }
    }

    @JavascriptInterface
    public String getAllTrainingsJsonString(){
        Session sess = Session.getInstance();
        return sess.getAllTrainingsJsonString();
    }

    @JavascriptInterface
    public String getAllVideoJsonString() throws UnsupportedEncodingException {
        Session sess = Session.getInstance();
        // The declared encoding exception passes straight through from this call.
        return sess.getAllVideoJsonString(ctx);
    }
}

/*
 * Keeps the logged-in user and the current training in one process-wide instance used by the
 * JavaScript bridges and the activity. A training can start only while a user is set, and most
 * getters return a fixed default when no training exists.
 */
package pro.welrelix.neurofit;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public class Session {

    public static final String TAG = Session.class.getSimpleName();

    private User user;
    private static Session instance;

    private CurrentTraining training;

    private Session() {
        user = null;
        training = null;
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void setActiveUser(User user) {
        this.user = user;
    }

    public User getActiveUser() {
        return user;
    }

    /**
     * Without a logged-in user this does nothing and leaves any earlier training reference
     * unchanged.
     */
    public void createAndStartTrainingAttention(int styleLevel, int visualAlgo) {
        if (user == null) {
            return;
        }
        training = new CurrentTraining(user.getId(), Training.TYPE_ALGO_ATT, styleLevel, visualAlgo);
        training.toBegin();
    }

    /**
     * Meditation has no level choice and always uses the base level.
     */
    public void createAndStartTrainingMeditation(int visualAlgo) {
        if (user == null) {
            return;
        }
        training = new CurrentTraining(user.getId(), Training.TYPE_ALGO_MED, visualAlgo);
        training.toBegin();
    }

    /**
     * Completes only an active training and returns its id. Otherwise it returns 0 and keeps the
     * reference.
     */
    public Long stopTrainig() {
        Long trainingId = 0L;

        if (this.training != null) {
            if (this.training.isActive()) {
                this.training.toComplete();
                trainingId = this.training.getId();
                this.training = null;
            }
        }

        return trainingId;
    }

    public boolean isHeadSetConnected() {
        if (this.training != null) {
            return training.isHeadSetConnected();
        }
        return false;
    }

    public String getStatusConectionString() {
        if (this.training != null) {
            return training.getStatusConectionString();
        }
        return "";
    }

    /**
     * There are two empty results: -1 when no training exists, and null when one exists but no new
     * value has arrived.
     */
    public Integer getCurrentValue() {
        if (this.training != null) {
            return training.getCurrentValue();
        }
        return -1;
    }

    public Integer getCurrentSignal() {
        if (this.training != null) {
            return training.getCurrentSignal();
        }
        return -1;
    }

    public String getJsonTimeValues() {
        if (this.training != null) {
            return training.getJsonTimeValues();
        }
        return "{}";
    }

    public long getDelta() {
        if (this.training != null) {
            return training.getTimestampDelta();
        }
        return -1;
    }

    /**
     * Looks a training up by id regardless of the active user.
     */
    public String getTrainingData(Long id) {
        Training t = Training.getById(id);
        if (t != null) {
            return t.toJsonString();
        }
        return "{}";
    }

    public String getAllTrainingsJsonString() {
        if (user == null) {
            return "[]";
        }
        return Training.getAllByUserJsonString(user);
    }

    /**
     * The user check only gates access; the listing itself depends on ctx alone.
     */
    public String getAllVideoJsonString(Context ctx) throws UnsupportedEncodingException {
        if (user == null) {
            return "[]";
        }
        return Video.getAllJsonString(ctx);
    }

}

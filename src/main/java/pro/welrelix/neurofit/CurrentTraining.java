/*
 * Runs one training session on two background threads started together. One thread moves headset
 * samples into a value queue and a signal queue and feeds the chosen level into the best-time and
 * correlation trackers. The other saves the record about every 900 ms. toBegin must come before
 * the threads or the headset are used. toComplete stops the headset, stamps the finish time,
 * saves, and lets both loops end. Callers drain values one at a time through getCurrentValue and
 * getCurrentSignal, while getJsonTimeValues reports the best-time tracker.
 */
package pro.welrelix.neurofit;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

// NeuroHeadsetConn = Singleton

public class CurrentTraining extends Training {

    /**
     * Filled by the reader thread and drained by callers on other threads, hence concurrent
     * queues. Each entry is one accepted attention or meditation sample.
     */
    private Queue<Integer> queueCurrentValue;
    private Queue<Integer> queueCurrentSignal;
    private TrainingBesttime besttime;
    private TrainingCorellation corellation;
    private volatile boolean isActive;

    /**
     * Uses the base level, so only the algorithm and the visual vary.
     */
    public CurrentTraining(long user, int algo, int visual) {
        this(user, algo, TYPE_LEVEL_BASE, visual);
    }

    /**
     * Out-of-range arguments are not rejected but replaced by defaults. For example, algo 7
     * becomes attention, level 3 becomes base, and an unknown visual becomes TYPE_VISUAL_FB.
     */
    public CurrentTraining(long user, int algo, int level, int visual) {
        this.userId = user;
        this.algoType = algo;
        this.level = level;
        this.visual = visual;

        // Algorithm: 1 = attention, 2 = meditation
        if (!(algoType == TYPE_ALGO_ATT ||
                algoType == TYPE_ALGO_MED)) {
            algoType = TYPE_ALGO_ATT;
        }

        if (!(this.level == TYPE_LEVEL_BASE ||
                this.level == TYPE_LEVEL_HARD)) {
            this.level = TYPE_LEVEL_BASE;
        }

        if (!(this.visual == TYPE_VISUAL_FB ||
                this.visual == TYPE_VISUAL_VIDEO ||
                this.visual == TYPE_VISUAL_CANDLE ||
                this.visual == TYPE_VISUAL_SPACE)) {
            this.visual = TYPE_VISUAL_FB;
        }

        // Placed after normalization so any field getThreshold reads already holds its final
        // value.
        besttime = new TrainingBesttime(getThreshold());
        corellation = new TrainingCorellation();

        queueCurrentValue = new ConcurrentLinkedQueue<>();
        queueCurrentSignal = new ConcurrentLinkedQueue<>();
    }

    /**
     * Polls the headset queue every 50 ms while active. A sample with a signal level goes only to
     * the signal queue. Otherwise the level matching algoType, if present (not -1), goes to the
     * value queue and updates bestInTimestamp and corellationData. The queue reference is fetched
     * once, which holds because the connection keeps the same queue for its lifetime.
     */
    private Thread neuroDataReaderWorker = new Thread(new Runnable() {
        @Override
        public void run() {

            Queue<TgamData> neuroDataQueue = NeuroHeadsetConn.getInstance().getQueue();

            while (isActive) {
                if (neuroDataQueue != null) {
                    TgamData tgamData = neuroDataQueue.poll();
                    if (tgamData != null) {
                        if (tgamData.getSignalMindLevel() > -1) {
                            queueCurrentSignal.add(tgamData.getSignalMindLevel());
                            // Signal data is handled without pausing
                            continue;
                        } else {
                            switch (algoType) {
                                case TYPE_ALGO_ATT:
                                    if (tgamData.getAttentionLevel() > -1) {
                                        queueCurrentValue.add(tgamData.getAttentionLevel());
                                        // Algorithms for training
                                        bestInTimestamp = besttime.update(tgamData.getAttentionLevel());
                                        corellationData = corellation.update(tgamData.getAttentionLevel());
                                    }
                                    break;
                                case TYPE_ALGO_MED:
                                    if (tgamData.getMeditationLevel() > -1) {
                                        queueCurrentValue.add(tgamData.getMeditationLevel());
                                        // Algorithms for training
                                        bestInTimestamp = besttime.update(tgamData.getMeditationLevel());
                                        corellationData = corellation.update(tgamData.getMeditationLevel());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
    });

    /**
     * Saves the training roughly every 900 ms so the stored record stays close to current while
     * the session runs; an interrupt just moves on to the next round.
     */
    private Thread selfSaveWorker = new Thread(new Runnable() {
        @Override
        public void run() {
            while (isActive) {
                try {
                    Thread.sleep(900);
                    selfSave();
                } catch (InterruptedException e) {
                }
            }
        }
    });

    private void selfSave() {
        save();
    }

    /**
     * isActive must be true before the threads start, or both loops would read false and exit at
     * once. A Thread can be started only once, so each instance supports a single toBegin.
     */
    public void toBegin() {
        isActive = true;

        neuroDataReaderWorker.start();
        selfSaveWorker.start();
        NeuroHeadsetConn.getInstance().activate();
        toFixTheTimestampStart();
    }

    /**
     * Saving here records the finish timestamp at once rather than waiting for the next self-save
     * round.
     */
    public void toComplete() {
        NeuroHeadsetConn.getInstance().deactivate();
        toFixTheTimestampFinish();
        save();

        isActive = false;

        queueCurrentValue.clear();
        queueCurrentSignal.clear();
    }

    /**
     * Removes and returns the oldest queued value, or null when none has arrived since the last
     * call, so each sample is handed out once.
     */
    public Integer getCurrentValue() {
        if (!queueCurrentValue.isEmpty()) {
            return queueCurrentValue.poll();
        }
        return null;
    }

    public Integer getCurrentSignal() {
        if (!queueCurrentSignal.isEmpty()) {
            return queueCurrentSignal.poll();
        }
        return null;
    }

    /**
     * Builds the JSON by hand, for example {"currentTimeMillis": 1200, "bestTimeMillis": 3400,
     * "flash": true}. getFlash receives true for meditation and false for attention.
     */
    public String getJsonTimeValues() {
        boolean flash = besttime.getFlash(algoType == TYPE_ALGO_MED);
        return "{" +
            "\"currentTimeMillis\": " + besttime.getCurrentTimeMillis() + ", " +
            "\"bestTimeMillis\": " + besttime.getBestTimeMillis() + ", " +
            "\"flash\": " + Boolean.toString(flash) +
            "}";
    }

    public String getStatusConectionString() {
        return NeuroHeadsetConn.getInstance().getStatusConectionString();
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isHeadSetConnected() {
        return NeuroHeadsetConn.getInstance().isConnected();
    }

    protected void toFixTheTimestampStart() {
        timestampStart = System.currentTimeMillis();
    }

    protected void toFixTheTimestampFinish() {
        timestampFinish = System.currentTimeMillis();
    }

}

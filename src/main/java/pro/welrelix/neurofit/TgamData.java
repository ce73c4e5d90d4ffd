/*
 * Holds one headset reading of signal, attention and meditation; the signal getter rescales the
 * raw value.
 */
package pro.welrelix.neurofit;

public class TgamData {
    private int
        attentionLevel,
        meditationLevel,
        signalMindLevel;

    public TgamData(int signalMindLevel, int attentionLevel, int meditationLevel) {
        this.attentionLevel = attentionLevel;
        this.meditationLevel = meditationLevel;
        this.signalMindLevel = signalMindLevel;
    }

    public int getAttentionLevel() {
        return attentionLevel;
    }

    public int getMeditationLevel() {
        return meditationLevel;
    }

    /**
     * Returns in scale of 0 to 100
     * @return int Mind signal level
     */
    public int getSignalMindLevel() {
        // Raw 0 gives 100, 200 gives 0 and 51 gives 75 by integer halving; any negative raw value
        // becomes -1.
        return (signalMindLevel > -1 ? 100 - signalMindLevel / 2 : -1);
    }

}

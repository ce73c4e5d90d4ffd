package pro.welrelix.neurofit;

/**
 * Считает максимальное время удержания сигнала более порогового значения.
 * Обновление максимальгно значения происходит с приростом текущего показания вре-
 * мени.
 */
public class TrainingBesttime {

    /**
     * Times are wall-clock milliseconds between successive update calls, not a fixed sample rate.
     */
    private int threshold;
    private long bestInTimestamp = 0;
    private long currentInTimestamp = 0;
    private long prevTimestamp = 0;

    public TrainingBesttime(int threshold){
        this.threshold = threshold;
    }

    public long getBestTimeMillis(){
        return bestInTimestamp;
    }

    public long getCurrentTimeMillis(){
        return currentInTimestamp;
    }

    /**
     * Флаг вспышки. Нужно для режима с вспышками.
     * @return boolean
     */
    public boolean getFlash(boolean close) {
        // With close set, the flag holds for the whole running streak. Otherwise the streak must
        // reach FLASH_TIME_MILLIS (2000 ms).
        if (close){
            return currentInTimestamp > 0;
        } else {
            return currentInTimestamp >= Training.FLASH_TIME_MILLIS;
        }
    }

    /**
     * @param value        Сигнал концентрации 0..100
     * @return long best time (in milis)
     */
    public long  update(int value){

        if (value >= this.threshold) {
            // The first reading at or above the threshold only stamps the time, and the streak
            // grows from the next one. Readings at 0, 1000 and 2500 ms give a streak of 2500 ms.
            if (prevTimestamp != 0) {
                currentInTimestamp += System.currentTimeMillis() - prevTimestamp;
                if (currentInTimestamp > bestInTimestamp) {
                    bestInTimestamp = currentInTimestamp;
                }
            }
            prevTimestamp = System.currentTimeMillis();
        } else {
            // A drop below the threshold resets the running streak but keeps the best.
            currentInTimestamp = 0;
            prevTimestamp = 0;
        }
        return bestInTimestamp;
    }
}

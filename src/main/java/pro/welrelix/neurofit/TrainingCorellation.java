/*
 * Counts positive attention readings into eleven buckets of ten and reports each bucket's share of
 * all counted readings as a percentage rounded up.
 */
package pro.welrelix.neurofit;

/**
 * Внимание / Внимания с шагом 10.
 *
 */
public class TrainingCorellation {

    /**
     * Raw data number of incoming data
     */
    private long rawVolues[] = {0,0,0,0,0,0,0,0,0,0,0};
    private long countAllVolues = 0;
    private static final int DELIMETER = 10;

    public int[] update(int attvalue){
        int attIndex;
        if (attvalue > 0){
            // For example, 47 lands in bucket 4 and 100 in bucket 10.
            attIndex = attvalue / this.DELIMETER;
            this.rawVolues[attIndex]++;
            this.countAllVolues++;
        }

        return getCorellation();
    }

    public int[] getCorellation(){
        int result[] = new int [11];

        for (int i = 0; i < this.rawVolues.length; i++) {
            // 3 of 7 readings give ceil(42.86) = 43, so shares can sum past 100. With no readings,
            // 0/0 is NaN and casts to 0.
            result[i] = (int)Math.ceil(
                    this.rawVolues[i] / (double)this.countAllVolues * 100);
        }
        return result;
    }
}

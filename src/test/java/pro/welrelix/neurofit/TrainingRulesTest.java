/*
 * Plain JUnit checks of the training helpers, without Android: correlation buckets, the best-time
 * tracker, thresholds chosen by algorithm and level, and duration formatting.
 */
package pro.welrelix.neurofit;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrainingRulesTest {

    @Test
    public void correlationGivesRoundedUpSharesPerDecade() {
        TrainingCorellation corellation = new TrainingCorellation();
        corellation.update(45);
        corellation.update(47);
        corellation.update(0);

        // Buckets 0 and 10 show 0 and 34, so the reading 0 is expected not to count: 45 and 47
        // give 2 of 3 readings in bucket 4, 66.7 rounded up to 67, and 100 gives 1 of 3, 33.3 up
        // to 34.
        assertArrayEquals(new int[]{0, 0, 0, 0, 67, 0, 0, 0, 0, 0, 34}, corellation.update(100));
    }

    @Test
    public void bestTimeGrowsOverTheThresholdAndSurvivesADrop() throws Exception {
        TrainingBesttime besttime = new TrainingBesttime(65);
        // A reading equal to the threshold 65 starts no streak, so best time stays 0.
        assertEquals(0, besttime.update(65));
        Thread.sleep(30);
        long best = besttime.update(90);

        assertTrue(best >= 30);
        assertTrue(besttime.getFlash(true));
        assertFalse(besttime.getFlash(false));
        // Dropping below the threshold keeps the best time and resets the current streak to 0.
        assertEquals(best, besttime.update(64));
        assertEquals(0, besttime.getCurrentTimeMillis());
    }

    @Test
    public void thresholdFollowsAlgoAndLevel() {
        // The second argument selects the algorithm, the third the level; meditation at level 2
        // still gets its base threshold.
        assertEquals(Training.THRESHOLD_ATT_BASE, new CurrentTraining(1, 1, 1).getThreshold());
        assertEquals(Training.THRESHOLD_ATT_HARD, new CurrentTraining(1, 1, 2, 1).getThreshold());
        assertEquals(Training.THRESHOLD_MED_BASE, new CurrentTraining(1, 2, 2, 1).getThreshold());
    }

    @Test
    public void durationsAreMinutesUnderAnHourElseHours() {
        // 125000 ms is 2 min 5 s; 3725000 ms is 1 h 2 min 5 s, so hours appear.
        assertEquals("02:05", Video.timeConversion(125000));
        assertEquals("01:02:05", Video.timeConversion(3725000));
    }
}

/*
 * Runs trainings against a Robolectric Bluetooth adapter with one bonded headset. The tests write
 * ThinkGear frames into the shadow RFCOMM socket the app's reader opens, then poll the session
 * bridge until the values show. The second test checks how back and pause behave before, during
 * and after a connected training, using AppRule.exitStatus.
 */
package pro.welrelix.neurofit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obrozo.connection.Frames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeadsetTrainingTest {

    private BluetoothDevice headset;

    @Before
    public void bondHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled and bonded so that connecting to bonded devices finds this headset.
        shadowOf(adapter).setEnabled(true);
        headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
    }

    private OutputStream headsetOutput() throws Exception {
        // The serial-port UUID the reader uses; bytes fed here are expected to reach the app's
        // socket.
        return shadowOf(headset.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
    }

    /**
     * Re-reads every 20 ms while the value still equals the placeholder, for up to 10 s, then
     * returns it anyway so the caller's assert shows a timeout as a mismatch.
     */
    private static String await(Callable<String> read, String unwanted) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String value = read.call();
        while (value.equals(unwanted) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            value = read.call();
        }
        return value;
    }

    @Test
    public void attentionTrainingShowsAndSavesTheHeadsetsReadings() throws Exception {
        MainActivity activity = AppRule.start();
        AppRule.bridge(activity, AuthApiInterface.class).doLogin("Анна");
        SessionApiInterface api = AppRule.bridge(activity, SessionApiInterface.class);

        api.createAndStartTraining("attention", "fb", "normal");
        assertEquals("true", await(api::isHeadsetConnected, "false"));
        assertEquals("Подключено", api.getStatusConectionString());

        // signal 51, attention 72, meditation 30
        headsetOutput().write(Frames.thinkGear(0x02, 51, 0x04, 72, 0x05, 30));
        // An attention training is expected to show the attention reading, 72.
        assertEquals("72", await(api::getCurrentValue, "valueNoneData"));
        assertEquals("signalThree", await(api::getCurrentSignal, "signalNoneData"));
        assertTrue(api.getJsonTimeValues().endsWith("\"flash\": false}"));

        String saved = api.getTrainingData(api.stopTraining());
        // 72 falls in the bucket for 70 to 79, index 7, and holds every reading, hence 100 there.
        assertTrue(saved, saved.endsWith("\"correlation\": [0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0]}"));
    }

    @Test
    public void backIsIgnoredWhileConnectedAndLeavingSavesTheTraining() throws Exception {
        MainActivity activity = AppRule.start();
        // With no headset connected, back is expected to exit with status 1.
        assertEquals(Integer.valueOf(1), AppRule.exitStatus(activity::onBackPressed));

        activity = AppRule.start();
        AppRule.bridge(activity, AuthApiInterface.class).doLogin("Анна");
        SessionApiInterface api = AppRule.bridge(activity, SessionApiInterface.class);
        api.createAndStartTraining("meditation", "fb", "normal");
        assertEquals("true", await(api::isHeadsetConnected, "false"));
        headsetOutput().write(Frames.thinkGear(0x05, 95));
        // Gives the reader thread time to deliver the meditation reading 95.
        Thread.sleep(300);

        // While the headset is connected, back is expected to do nothing.
        assertNull(AppRule.exitStatus(activity::onBackPressed));
        // a pause that is no leaving, as on rotation, keeps the app and its training
        assertNull(AppRule.exitStatus(activity::onPause));
        assertEquals("true", api.isHeadsetConnected());
        activity.finish();
        // Once finishing, a pause counts as leaving: it exits with 1 and stores the finish time.
        assertEquals(Integer.valueOf(1), AppRule.exitStatus(activity::onPause));
        Training saved = Training.getById(1);
        assertTrue(saved.getTimestampFinish() > 0);
        // 95 lands in bucket 9, which holds every reading.
        assertTrue(saved.toJsonString().endsWith("[0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0]}"));
    }
}

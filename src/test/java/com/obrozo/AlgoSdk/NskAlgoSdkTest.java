/*
 * Checks NskAlgoSdk's native calls and its callback wiring under Robolectric. The first test runs
 * each control call in turn and collects what the state listener hears. The second registers one
 * listener per callback kind, fires each static callback directly and checks what arrives and in
 * what order. Listeners are set through instances while the callbacks are static, and the tests
 * expect a listener set on one instance to be heard and cleared through any other.
 */
package com.obrozo.AlgoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class NskAlgoSdkTest {

    @Test
    public void libraryLoadsAnswersAndReportsStatesToTheListener() {
        List<String> states = new ArrayList<>();
        // The instance is dropped at once, yet its listener is expected to receive every state
        // reported below, each as "state/reason".
        new NskAlgoSdk().setOnStateChangeListener((state, reason) -> states.add(state + "/" + reason));

        // The stand-in accepts no licence
        assertNotEquals(0, NskAlgoSdk.NskAlgoInit(1, "/sdcard/licence"));
        assertEquals(0, NskAlgoSdk.NskAlgoSetConfig(1, new NskAlgoConfig()));
        assertEquals(0, NskAlgoSdk.NskAlgoDataStream(1, new short[]{200}, 1));
        assertEquals("stand-in SDK 0", NskAlgoSdk.NskAlgoSdkVersion());
        assertEquals(0, NskAlgoSdk.NskAlgoStart(false));
        assertEquals(0, NskAlgoSdk.NskAlgoPause());
        assertEquals(0, NskAlgoSdk.NskAlgoStop());
        assertEquals(0, NskAlgoSdk.NskAlgoUninit());

        // Exactly three state reports, all with reason 0, are expected from the eight calls above,
        // in this order.
        assertEquals(Arrays.asList("1/0", "2/0", "3/0"), states);
    }

    @Test
    public void eachListenerGetsWhatTheLibraryCallsBackUntilItIsCleared() {
        List<String> got = new ArrayList<>();
        NskAlgoSdk sdk = new NskAlgoSdk();
        sdk.setOnAttAlgoIndexListener(v -> got.add("att " + v));
        sdk.setOnMedAlgoIndexListener(v -> got.add("med " + v));
        sdk.setOnEyeBlinkDetectionListener(v -> got.add("blink " + v));
        sdk.setOnSignalQualityListener(v -> got.add("signal " + v));
        sdk.setOnBPAlgoIndexListener((med, att, blink, delta, theta) -> got.add("bp " + med + " " + att + " " + blink + " " + delta + " " + theta));

        NskAlgoSdk.NskAlgoAttAlgoIndexListener(61);
        NskAlgoSdk.NskAlgoMedAlgoIndexListener(42);
        NskAlgoSdk.NskAlgoEyeBlinkDetectionListener(80);
        NskAlgoSdk.NskAlgoSignalQualityListener(2);
        NskAlgoSdk.NskAlgoBPAlgoIndexListener(1f, 2f, 3f, 4f, 5f);
        // Clearing through a fresh instance must also silence the listener set through sdk, so
        // "att 62" must never reach got.
        new NskAlgoSdk().setOnAttAlgoIndexListener(null);
        NskAlgoSdk.NskAlgoAttAlgoIndexListener(62);

        assertEquals(Arrays.asList("att 61", "med 42", "blink 80", "signal 2", "bp 1.0 2.0 3.0 4.0 5.0"), got);
    }
}

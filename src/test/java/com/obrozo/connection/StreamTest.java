/*
 * Exercises the connection package without a real headset. StandardParser and the Champion parser
 * are fed hand-built frames directly, while TgStreamReader runs against a Robolectric RFCOMM
 * socket, a stream that throws, or an in-memory recording. Events turns every handler callback
 * into a string. For the threaded cases, await polls that list until an expected entry shows up.
 * Because Events starts reading on state 2, a plain connect() here is followed by reading.
 */
package com.obrozo.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes down what a reader reports; on state 2, when its stream must be open, it starts reading, as the app does. */
    static class Events implements TgStreamHandler {
        /**
         * Synchronized because the reader's connect and read threads append while the test thread
         * polls through await.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        final List<Object> objects = Collections.synchronizedList(new ArrayList<>());
        /**
         * Set only by tests that connect; onStatesChanged dereferences it on state 2 alone, so
         * tests that never reach state 2 can leave it null.
         */
        TgStreamReader reader;

        @Override
        public void onStatesChanged(int state) {
            // Flags a state 2 that arrives before the socket's stream was assigned, since the
            // start below would then have nothing to read.
            seen.add("state " + state + (state == 2 && reader.inputStream == null ? " with no stream" : ""));
            if (state == 2) {
                reader.start();
            }
        }

        @Override
        public void onRecordFail(int flag) {
            seen.add("record " + flag);
        }

        @Override
        public void onChecksumFail(byte[] payload, int length, int checksum) {
            seen.add("checksum " + length + " " + checksum);
        }

        @Override
        public void onDataReceived(int type, int data, Object obj) {
            seen.add(type + "=" + data);
            objects.add(obj);
        }

        /**
         * Polls every 20 ms for at most 500 rounds, about 10 s, then fails with the whole list if
         * the event never came.
         */
        void await(String event) throws InterruptedException {
            for (int i = 0; i < 500 && !seen.contains(event); i++) {
                Thread.sleep(20);
            }
            assertTrue(seen + " lacks " + event, seen.contains(event));
        }
    }

    @Test
    public void standardParserDeliversEachRowAndSkipsWhatItDoesNotKnow() {
        Events events = new Events();
        StandardParser parser = new StandardParser(null, events);
        byte[] power = new byte[26];
        power[0] = (byte) 131;
        power[1] = 24;
        power[2] = 1;
        power[3] = 2;
        power[4] = 3;
        power[25] = 9;
        // Code 0x80 carries two bytes read as a signed 16-bit value, so 0xFF 0xFE gives the
        // expected -2; the codes the parser does not know are expected to yield no row.
        int[] rows = {0x55, 0x02, 51, 0x04, 72, 0x05, 30, 0x03, 7, 0x80, 2, 0xFF, 0xFE, 0x81, 2, 0x04, 99, 0x10, 0x84, 5, 1, 2, 3, 4, 5};
        int[] payload = new int[rows.length + power.length];
        for (int i = 0; i < rows.length; i++) {
            payload[i] = rows[i];
        }
        for (int i = 0; i < power.length; i++) {
            payload[rows.length + i] = power[i] & 0xFF;
        }

        // The length passed is the payload plus the four framing bytes: two syncs, the length byte
        // and the checksum.
        assertEquals(1, parser.parse(Frames.thinkGear(payload), payload.length + 4));
        assertEquals(Arrays.asList("2=51", "4=72", "5=30", "3=7", "128=-2", "131=0"), events.seen);
        // The sixth row, type 131, carries the EEGPower object; its first 3-byte value 1, 2, 3
        // reads as 0x010203, and its last one 0, 0, 9 as 9.
        EEGPower eeg = (EEGPower) events.objects.get(5);
        assertEquals(0x010203, eeg.delta);
        assertEquals(9, eeg.middleGamma);
        // A length of 23, one short of eight 3-byte values, must count as invalid.
        assertFalse(new EEGPower(power, 2, 23).isValidate());
    }

    @Test
    public void standardParserJoinsSplitFramesAndReportsABadChecksum() {
        Events events = new Events();
        StandardParser parser = new StandardParser(null, events);
        byte[] frame = Frames.thinkGear(0x04, 60);

        // Four bytes hold only the syncs, the length and the first payload byte, so no frame ends
        // yet; the rest then completes it, so the parser keeps state between calls.
        assertEquals(0, parser.parse(Arrays.copyOf(frame, 4), 4));
        assertEquals(1, parser.parse(Arrays.copyOfRange(frame, 4, frame.length), frame.length - 4));
        // Bumping the checksum byte gives -2, reporting the payload length 2 and the received
        // checksum.
        frame[frame.length - 1]++;
        assertEquals(-2, parser.parse(frame, frame.length));
        // A length one past the array gives -3 and reaches the handler not at all.
        assertEquals(-3, parser.parse(frame, frame.length + 1));
        assertEquals(Arrays.asList("4=60", "checksum 2 " + (frame[frame.length - 1] & 0xFF)), events.seen);
    }

    @Test
    public void championParserChecksTheSumOverSyncAndPayload() {
        Events events = new Events();
        // The empty recording only yields a reader whose parser can be swapped; nothing is read
        // from it.
        TgStreamReader reader = new TgStreamReader(new ByteArrayInputStream(new byte[0]), events);
        reader.useChampionParser(false);
        StreamParser parser = reader.parser;
        byte[] frame = new byte[67];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFF;
        frame[2] = 10;
        // 10 + 255 + 255 = 520, 520 % 256 = 8
        frame[66] = (byte) 248;

        assertEquals(1, parser.parse(frame, frame.length));
        assertEquals(10, ((TgStreamReader.ChampionData) events.objects.get(0)).payload[0]);
        frame[66] = 0;
        assertEquals(-2, parser.parse(frame, frame.length));
        // A good frame arrives as type 128 with data 0 and a ChampionData object; a bad one
        // reports its 64-byte payload and checksum 0.
        assertEquals(Arrays.asList("128=0", "checksum 64 0"), events.seen);
    }

    @Test
    public void readerConnectsToTheGivenDeviceRecordsAndReportsSilence() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        Events events = new Events();
        TgStreamReader reader = new TgStreamReader(headset, events);
        events.reader = reader;
        // A short timeout makes the silence after one frame end in state 9 within about 300 ms.
        reader.readTimeout = 300;
        File record = folder.newFile("record.bin");
        reader.startRecordRawData(record);
        // A directory can't be opened as a file, so this gives "record 1" before any state, while
        // recording stays on the file opened first.
        reader.startRecordRawData(folder.getRoot());

        reader.connect();
        events.await("state 3");
        byte[] frame = Frames.thinkGear(0x02, 0);
        // Bytes written to the shadow socket's feeder for this device and UUID are expected to
        // come out of the reader's input stream.
        shadowOf(headset.createRfcommSocketToServiceRecord(TgStreamReader.serviceUuid)).getInputStreamFeeder().write(frame);
        events.await("state 9");

        // connect() itself does not read; state 3 appears only because Events calls start on state
        // 2.
        assertEquals(Arrays.asList("record 1", "state 1", "state 2", "state 3", "2=0", "state 9"), events.seen);
        assertArrayEquals(frame, Files.readAllBytes(record.toPath()));
        assertTrue(reader.isBTConnected());
        // Runs the shutdown hook's body directly; it is expected to destroy the reader built last,
        // this one, closing its socket.
        new ReaderCleanupThread().run();
        assertFalse(reader.isBTConnected());
    }

    @Test
    public void readerEndsWithState9WhenTheStreamBreaks() throws Exception {
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Events events = new Events();
        TgStreamReader reader = new TgStreamReader(headset, events);
        // The stream is set before start, so no connect happens; both read and available throw, so
        // the first read attempt breaks.
        reader.inputStream = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("stream closed");
            }

            @Override
            public int available() throws IOException {
                throw new IOException("stream closed");
            }
        };

        reader.start();
        events.await("state 9");

        // Without connect there is no state 1 or 2: start gives 3 and the broken stream gives 9.
        assertEquals(Arrays.asList("state 3", "state 9"), events.seen);
    }

    @Test
    public void recordedStreamPlaysBackToItsEnd() throws Exception {
        ByteArrayOutputStream recorded = new ByteArrayOutputStream();
        for (int i = 0; i < 100; i++) {
            recorded.write(Frames.thinkGear(0x04, i));
        }
        Events events = new Events();
        TgStreamReader reader = new TgStreamReader(new ByteArrayInputStream(recorded.toByteArray()), events);
        // 100 frames of 6 bytes each make 600 bytes; a 7-byte buffer splits frames across reads,
        // and a 1 ms interval keeps playback fast.
        reader.fileReadInterval = 1;
        reader.fileReadBufferSize = 7;

        reader.start();
        events.await("state 6");

        assertEquals("state 3", events.seen.get(0));
        assertEquals("4=99", events.seen.get(100));
        // "state 3", the rows "4=0" to "4=99" and "state 6" make 102 entries, with the last row at
        // index 100.
        assertEquals(102, events.seen.size());
    }
}

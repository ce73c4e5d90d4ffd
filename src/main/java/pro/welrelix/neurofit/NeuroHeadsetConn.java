/*
 * Manages the Bluetooth link to the headset as one shared instance. activate starts a worker
 * thread that sets up the stream reader and then idles until deactivate, after which it stops and
 * closes the reader. The reader's callback updates the connection flag and status text, and turns
 * incoming readings into TgamData entries on a queue that a training's reader thread consumes.
 * Some failure states restart the connection while it is still active.
 */
package pro.welrelix.neurofit;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.obrozo.connection.TgStreamHandler;
import com.obrozo.connection.TgStreamReader;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NeuroHeadsetConn {

    private final String TAG = "[ NeuroHeadsetConn ] ";

    private static NeuroHeadsetConn instance;

    private TgStreamReader tgStreamReader = null;
    private boolean tgamIsConnected = false;
    /**
     * Created once and only ever cleared, so the reference handed out by getQueue stays valid
     * across sessions.
     */
    private Queue<TgamData> queue = null;
    /**
     * Written by activate and deactivate on the caller's thread and read by the worker loop, hence
     * volatile.
     */
    private volatile boolean isActive;
    private Thread worker;

    private String statusConnectionString;

    private NeuroHeadsetConn() {
        queue = new ConcurrentLinkedQueue<>();
        statusConnectionString = "Система не проинициализирована";
        Log.d(TAG, "constructor NeuroHeadsetConn");
    }

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public synchronized static NeuroHeadsetConn getInstance() {
        if (instance == null) {
            instance = new NeuroHeadsetConn();
        }
        return instance;
    }

    /**
     * Each call creates and starts a new worker. The 5 ms loop keeps that thread alive so the
     * reader's setup and teardown both run on it, and finally ensures destroy runs even after an
     * interrupt.
     */
    public void activate() {
        isActive = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                init();
                Log.d(TAG, "Current thread activate: " + Thread.currentThread().getId());
                try {
                    while (isActive) {
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                } finally {
                    destroy();
                }
            }
        });
        worker.start();
    }

    public void deactivate() {
        isActive = false;
    }

    public boolean isConnected() {
        return tgamIsConnected;
    }

    public Queue<TgamData> getQueue() {
        return queue;
    }

    public String getStatusConectionString() {
        return statusConnectionString;
    }

    /**
     * With no adapter, Bluetooth off, or an exception, no reader is created. The queue is still
     * cleared, so no samples from a previous session remain.
     */
    private void init() {
        BluetoothAdapter mBluetoothAdapter = initBlueTooth();
        if (mBluetoothAdapter != null) {
            initTgamStreamReader(mBluetoothAdapter);
        }
        queue.clear();
    }

    /**
     * Reconnects only while active, so failure callbacks arriving after deactivate do not reopen
     * the link.
     */
    private void reInit() {
        if (isActive) {
            tgStreamReader.stop();
            tgStreamReader.close();
            tgStreamReader.connectAndStart();
            queue.clear();
        }
    }

    private void destroy() {
        // The reader is absent when Bluetooth was unavailable at init
        if (tgStreamReader != null) {
            tgStreamReader.stop();
            tgStreamReader.close();
        }
        queue.clear();
    }

    /**
     * Returns null instead of throwing, so the caller needs only a null check.
     */
    private BluetoothAdapter initBlueTooth() {
        BluetoothAdapter mBluetoothAdapter = null;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                return null;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                return null;
            }
        } catch (Exception e) {
            Log.i(TAG, "error:" + e.getMessage());
            return null;
        }
        return mBluetoothAdapter;
    }

    /**
     * Reuses an existing reader. If it is still connected from before, it is stopped and closed
     * first, and then connect is called again.
     */
    private void initTgamStreamReader(BluetoothAdapter mBluetoothAdapter) {
        if (tgStreamReader == null) {
            tgStreamReader = new TgStreamReader(mBluetoothAdapter, callback);
        }
        if (tgStreamReader.isBTConnected()) {
            destroy();
        }
        tgStreamReader.connect();
    }

    /**
     * Numeric states are handled as given. 1 sets the connecting text, 2 starts streaming and
     * marks the link connected, and 4 clears the flag. 5 marks it disconnected without
     * reconnecting. 9 and 100 set an error text and reconnect through reInit, and 101 sets an
     * error text. Any other value is ignored.
     */
    private TgStreamHandler callback = new TgStreamHandler() {

        @Override
        public synchronized void onStatesChanged(int connectionStates) {
            switch (connectionStates) {
                case 1:
                    Log.d(TAG, "Подключение...");
                    statusConnectionString = "Подключение...";
                    tgamIsConnected = false;
                    break;
                case 2:
                    tgStreamReader.start();
                    tgamIsConnected = true;
                    Log.d(TAG, "Подключено");
                    statusConnectionString = "Подключено";
                    break;
                case 4:
                    tgamIsConnected = false;
                    break;
                case 5:
                    tgamIsConnected = false;
                    statusConnectionString = "Отключено";
                    Log.d(TAG, "Disconnected. Run method reInit()");
                    break;
                case 9:
                    tgamIsConnected = false;
                    statusConnectionString = "Ошибка I/O!";
                    Log.d(TAG, "Get data time out! Run method reInit()");
                    reInit();
                    break;
                case 100:
                    tgamIsConnected = false;
                    statusConnectionString = "Не удача...";
                    Log.d(TAG, "Failed... Run method reInit()");
                    reInit();
                    break;
                case 101:
                    tgamIsConnected = false;
                    statusConnectionString = "Ошибка";
                    Log.d(TAG, "Error");
                    break;
            }
        }

        @Override
        public void onRecordFail(int flag) {
            Log.e(TAG, "onRecordFail: " + flag);
        }

        // Checksum failures are ignored, so a bad packet simply yields no reading.
        @Override
        public void onChecksumFail(byte[] payload, int length, int checksum) {
        }

        // Datatypes 2, 4 and 5 each queue one TgamData with that reading in its own position and
        // -1 in the other two, which consumers treat as absent. Other datatypes are dropped.
        @Override
        public void onDataReceived(int datatype, int data, Object obj) {
            switch (datatype) {
                case 2:
                    queue.add(new TgamData(data, -1, -1));
                    break;
                case 4:
                    queue.add(new TgamData(-1, data, -1));
                    break;
                case 5:
                    queue.add(new TgamData(-1, -1, data));
                    break;
            }
        }

    };

}

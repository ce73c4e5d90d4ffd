/*
 * Connects to the first paired Bluetooth device that accepts an RFCOMM socket on
 * TgStreamReader.serviceUuid. It then hands the socket's streams to the reader, reports state 2,
 * and starts the reader when autoStart is set. The paired set is captured once in the constructor,
 * so devices paired after that are not tried.
 */
package com.obrozo.connection;

import android.bluetooth.BluetoothDevice;

import java.util.Iterator;
import java.util.Set;

final class BondedDeviceConnectThread extends StoppableThread {
	private TgStreamReader reader;
    private Set<BluetoothDevice> bondedDevices;
    
    public BondedDeviceConnectThread(TgStreamReader tgStreamReader){
    	this.reader = tgStreamReader;
    	bondedDevices = reader.bluetoothAdapter.getBondedDevices();
    }


	@Override
	public final void run() {
		
		// With nothing paired, the thread ends before registering itself, and the connecting flag
		// is cleared only in autoStart mode.
		if(bondedDevices.isEmpty()) {
			TgStreamReader.Print( reader, "TgStreamReader", "There is no bonded device!", true);
			if (reader.autoStart) {
				TgStreamReader.setConnecting(reader, false);
			}
				 return;
		} 
		
		if (reader.bluetoothAdapter.isDiscovering()) {
			reader.bluetoothAdapter.cancelDiscovery();
		} 
		
		clearStopRequested(false);
		
		registerCurrentThread();
		
		Iterator<BluetoothDevice> iterator = bondedDevices.iterator();

	
		// Devices are tried in the set's iteration order. A socket that cannot be built skips to
		// the next device, and a failed connect closes the connection before the next one is
		// tried.
		while( iterator.hasNext() ){
			BluetoothDevice device = iterator.next();
			try{				
				reader.bluetoothSocket = device.createRfcommSocketToServiceRecord(TgStreamReader.serviceUuid);
				TgStreamReader.Print( reader, "TgStreamReader", "build socket: " + reader.bluetoothSocket.toString());
				
			}catch(Exception err) {	
				TgStreamReader.Print( reader, "TgStreamReader", "build socket: " + err.toString());
				continue;
			}			
			TgStreamReader.Print( reader, "TgStreamReader", "before socket connect ");
			try {
				// Blocking call
				reader.bluetoothSocket.connect();
				TgStreamReader.Print(reader, "TgStreamReader", "connected device: " + device.getName() +", " + device.getAddress()) ;
				break;
				
				}catch(Exception err) {			
					TgStreamReader.Print( reader, "TgStreamReader", "socket connect error: " + err.toString());
					reader.closeConnection();
			}
		}
		
		// Runs whether or not the loop connected; any exception here is reported as state 100, and
		// the connection is then closed.
		try {
			reader.inputStream = reader.bluetoothSocket.getInputStream();
			reader.outputStream = reader.bluetoothSocket.getOutputStream();
			reader.changeState( 2 );

			if(reader.autoStart) {
				TgStreamReader.setConnecting(reader, false);	
				reader.start();
			}
			
		}catch(Exception e) {
			reader.changeState(100);
			if(reader.autoStart) {
				TgStreamReader.setConnecting(reader, false); 
			}	
			reader.closeConnection();
			TgStreamReader.Print(reader, "TgStreamReader", "get input stream: " + e.toString(), true);
		}	
		
		// If cancel() was called during setup, the connection is closed here even when setup
		// succeeded.
		if (isStopRequested()) {
			reader.closeConnection();		
		}
   }
}

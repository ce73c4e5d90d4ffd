/*
 * Opens an RFCOMM socket on TgStreamReader.serviceUuid to the device already set in
 * reader.bluetoothDevice. It then publishes the socket's streams to the reader, reports state 2,
 * and starts the reader when autoStart is set. Both failure paths report state 100, clear the
 * connecting flag in autoStart mode and close the connection.
 */
package com.obrozo.connection;

final class DirectConnectThread extends StoppableThread {
	private TgStreamReader reader;
	DirectConnectThread(TgStreamReader tgStreamReader) {
		this.reader = tgStreamReader;
	}

	@Override
	public final void run() {
		
		clearStopRequested(false);
		
		registerCurrentThread();
        		
		try {	
			
			reader.bluetoothSocket = reader.bluetoothDevice.createRfcommSocketToServiceRecord(TgStreamReader.serviceUuid);
			TgStreamReader.Print( reader, "TgStreamReader", "will connect device: " + reader.bluetoothDevice.getName() + ", " + reader.bluetoothDevice.getAddress());							
			//blocking call 				
			reader.bluetoothSocket.connect();		
	
		}catch(Exception err) {		
			// The socket may be created already, so it is closed before returning.
			reader.closeConnection();
			reader.changeState( 100 );
			if (reader.autoStart) {
				TgStreamReader.setConnecting(reader, false);
			}
			
			TgStreamReader.Print( reader, "TgStreamReader", "Connect to Device failed:" + err.toString());
			return;
		}	
        
		try {
			reader.inputStream = reader.bluetoothSocket.getInputStream();					
			reader.outputStream = reader.bluetoothSocket.getOutputStream();
			reader.changeState(2);
			
			if(reader.autoStart){
				TgStreamReader.setConnecting(reader, false);
				reader.start();
			}	
		}catch(Exception e) {
			reader.changeState( 100 );
			if (reader.autoStart) {
				TgStreamReader.setConnecting(reader, false); 
			}
			reader.closeConnection();
			TgStreamReader.Print( reader, "TgStreamReader", "get input stream: " + e.toString(), true);
		}
	
		// A cancel() requested during setup is checked only here, closing the connection even if
		// setup succeeded.
		if (isStopRequested()) {
			reader.closeConnection();	
		}
		
	}

}

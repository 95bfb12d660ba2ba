/*
 * Runs one background HTTP GET that sends the given id to a fixed unlock endpoint and reads the
 * whole reply as a string. The reply goes to the owning lock_gprs through onServerResponse, and
 * any failure goes to its showConnectionError. A static running flag lets only one fetch thread
 * start at a time across all instances.
 */
package LorriNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class UnlockFetcher implements Runnable {

	private lock_gprs key;
	private HttpConnection connection = null;
	private InputStream input = null;
	private String response = "";
	private String baseUrl = "http://unlock.zetagames.example/u2.aspx?KEY=U&ID=";
	private String userId = "";
	/**
	 * Static, so a second instance made while a fetch is active does not start another thread.
	 */
	private static boolean running = false;

	public UnlockFetcher(lock_gprs midlet, String id) {
		key = midlet;
		userId = id;
		// The constructor launches the fetch, so creating the object is enough to begin the
		// request.
		start2();
	}

	private void fetch() throws Exception {
		try {
			connection = (HttpConnection) Connector.open(baseUrl + userId);
			connection.setRequestMethod(HttpConnection.GET);

			input = connection.openInputStream();
			int chr;
			ByteArrayOutputStream bytestrm = new ByteArrayOutputStream();
			// Reads one byte at a time until end of stream and buffers everything before decoding.
			while ((chr = input.read()) != -1) {
				bytestrm.write(chr);
			}
			response = new String(bytestrm.toByteArray());
			bytestrm.close();
			// The reply is delivered before the finally block closes the stream and connection.
			deliver();
			System.out.println("msg: " + response);
		} catch (IOException e) {
			System.out.println(e.toString());
			throw new Exception(e.toString());
		} finally {
			try {
				if (input != null)
					input.close();
				if (connection != null)
					connection.close();
			} catch (IOException ioe) {
				throw new Exception(ioe.toString());
			}
		}
	}

	private void deliver() {
		key.onServerResponse(response);
		stop();
	}

	public void start2() {
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	public static void stop() {
		if (running)
			running = false;
	}

	public void run() {
		// Both success (through deliver) and failure clear running, so the loop normally runs
		// once.
		while (running) {
			try {
				fetch();
			} catch (Exception e) {
				key.showConnectionError();
				stop();
			}
		}
	}

}

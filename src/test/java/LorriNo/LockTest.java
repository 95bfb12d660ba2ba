/*
 * Drives the lock MIDlet in a headless MicroEmulator and checks its forms, commands and the two
 * record stores it keeps. An HttpServer on loopback, set as the JVM's HTTP proxy, answers the
 * unlock request and logs each request URI. The first and last tests need no server, as nothing is
 * fetched before DEVAM.
 */
package LorriNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import unlockserver.UnlockServer;

/** The licence lock (L1 to L6) as lock_gprs runs in MicroEmulator, its server a stand-in. */
public class LockTest {

	/**
	 * HttpServer handler threads append here while the test thread polls and reads, so a
	 * copy-on-write list keeps those reads free of concurrent modification.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	/** The licence server's stand-in on this machine, reached as the MIDlet's HTTP proxy. */
	private void serveUnlock(int port) throws IOException {
		// Port 0 lets the system pick a free port; the real one is read back for the proxy
		// settings.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		UnlockServer standIn = new UnlockServer();
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			standIn.handle(exchange);
		});
		server.start();
		proxy(server.getAddress().getPort());
	}

	/**
	 * These properties are JVM-wide, so the MIDlet's HTTP connection goes to the loopback server,
	 * which then sees the absolute URL as its request URI.
	 */
	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void firstStartShowsTheLockNoticeAndKeepsANewLockCode() throws Exception {
		Phone.startLock();

		String text = Phone.text();
		assertTrue(text, text.startsWith(" ZETA GAMES \nSolitaire Romantic\nHosgeldiniz.\n"));
		assertTrue(text, text.contains("Zeta Games Kilidi ile korunmaktadir"));
		assertEquals(Arrays.asList("CIKIS", "DEVAM"), Phone.commands());
		assertEquals("NotConnect", Phone.record("rms_isUnlock"));
		// "398" and the clock's digits a b c give c, 3+a, 9+b, 8+c (mod 10), a, b, then a check digit
		String code = Phone.record("rms_lockCode");
		// Worked example: clock digits 1, 2, 5 give 5, 4, 1, 3, 1, 2 and check digit 16 mod 10 =
		// 6, so "5413126".
		assertTrue(code, code.matches("\\d{7}"));
		int[] d = new int[7];
		int sum = 0;
		for (int i = 0; i < 7; i++) {
			d[i] = code.charAt(i) - '0';
			sum += i < 6 ? d[i] : 0;
		}
		assertEquals(code, (3 + d[4]) % 10, d[1]);
		assertEquals(code, (9 + d[5]) % 10, d[2]);
		assertEquals(code, (8 + d[0]) % 10, d[3]);
		assertEquals(code, sum % 10, d[6]);
	}

	@Test
	public void refusedUnlockAsksForThePasswordAndARestartGoesStraightBack() throws Exception {
		serveUnlock(0);
		MIDlet first = Phone.startLock();
		String code = Phone.record("rms_lockCode");

		Phone.command("DEVAM");
		Phone.waitForText("Sifre : ");
		assertEquals(Arrays.asList("http://unlock.zetagames.example/u2.aspx?KEY=U&ID=" + code), requests);
		assertEquals(Arrays.asList("Devam", "Yeni sifre al", "CIKIS"), Phone.commands());
		assertEquals("Connect", Phone.record("rms_isUnlock"));

		Phone.command("Yeni sifre al");
		// The form already shows "Sifre : ", so only the request count proves the second request
		// went out.
		Phone.waitUntil("a second request", () -> requests.size() == 2);
		Phone.waitForText("Sifre : ");

		// The in-memory record stores survive, so the new MIDlet reads "Connect", goes straight to
		// the password form and keeps the lock code.
		assertNotSame(first, Phone.restart());
		assertTrue(Phone.text(), Phone.text().contains("Sifre : "));
		assertEquals(Arrays.asList("Devam", "Yeni sifre al", "CIKIS"), Phone.commands());
		assertEquals(code, Phone.record("rms_lockCode"));
	}

	@Test
	public void unreachableServerShowsTheConnectionErrorAndTekrarDeneAsksAgain() throws Exception {
		int port;
		// Binding and closing a socket yields a loopback port where nothing listens, so the
		// MIDlet's connection fails; the server later binds that same port, so the proxy settings
		// still hold.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		proxy(port);
		Phone.startLock();

		Phone.command("DEVAM");
		Phone.waitForText("Baglanti Hatasi!");
		assertTrue(Phone.commands().contains("Tekrar dene"));

		serveUnlock(port);
		Phone.command("Tekrar dene");
		Phone.waitForText("Sifre : ");
	}

	@Test
	public void wrongOrEmptyPasswordShowsHataliSifreAndTheFieldAgain() throws Exception {
		serveUnlock(0);
		Phone.startLock();
		Phone.command("DEVAM");
		Phone.waitForText("Sifre : ");

		String submit = "Devam";
		for (String password : new String[] { "", "12345678" }) {
			((TextField) ((Form) Phone.current()).get(1)).setString(password);
			Phone.command(submit);
			submit = "Tekrar dene";
			// Checked without waiting: the refusal is shown within the command handler, with no
			// request.
			assertTrue(Phone.text(), Phone.text().contains("Hatali Sifre!"));
			assertTrue(Phone.text(), Phone.text().endsWith("\nSifre : "));
			assertEquals(Arrays.asList("Tekrar dene", "Yeni sifre al", "CIKIS"), Phone.commands());
			assertEquals("Connect", Phone.record("rms_isUnlock"));
		}
	}

	@Test
	public void cikisEndsTheMidlet() throws Exception {
		MIDlet midlet = Phone.startLock();

		Phone.command("CIKIS");

		assertNull(MIDletBridge.getMIDletContext(midlet));
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}

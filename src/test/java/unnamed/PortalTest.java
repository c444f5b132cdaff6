/*
 * Starts a separate Java process from stubs/PortalStub.java on port 8080 and copies its output
 * lines into requests from a background thread. It then starts the game to its title once. Name
 * sorting fixes the order by letter prefix, and each test builds on the "ad" record left by the
 * one before: first request and stored id, stored id reused, old stamp asked again, broken picture
 * dropped, and the default picture once the process is gone.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import engine.GameMIDlet;

/** The ad picture and run statistics against the portal stand-in in stubs/. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalTest {
	static Process portal;
	/**
	 * Filled by the reader thread and polled by the tests; Vector's methods are synchronized, so
	 * the threads can share it.
	 */
	static final Vector requests = new Vector();
	static GameMIDlet midlet;

	@BeforeClass
	public static void startPortalAndGame() throws Exception {
		portal = new ProcessBuilder("java", "stubs/PortalStub.java", "8080").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(portal.getInputStream()));
		// The first output line must be the listening banner, so the port is open before the game
		// starts.
		assertTrue(out.readLine().startsWith("portal stand-in listening"));
		new Thread(() -> {
			try {
				// Each later line is one logged request. The loop ends when the process output
				// closes, and errors are ignored.
				for (String line; (line = out.readLine()) != null;)
					requests.addElement(line);
			} catch (Exception e) {
			}
		}).start();
		startToTitle();
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	@AfterClass
	public static void stopPortal() {
		portal.destroy();
	}

	@Test
	public void aNewGameSendsStatsStoresAssignedIdAndShowsPicture() {
		choose(0);
		waitFor("the request", () -> requests.size() == 1);
		// The first New Game must send exactly one request, with usrId 000000 and runCount 1. The
		// reply's id, 100001, is stored in midlet.usrId and in the "ad" record.
		assertTrue(requests.elementAt(0).toString().startsWith("request usrId=000000 userId=0001009100030001 level=0 runCount=1"));
		waitFor("the map", () -> context().screenIndex == 4);
		assertEquals("100001", midlet.usrId);
		assertEquals(100, midlet.background.getWidth());
		RecordStream ad = new RecordStream("ad");
		// The record holds an int stamp, the id string, a length int and the picture bytes, in
		// that order; the stamp is skipped here.
		ad.open(RecordStream.LOAD);
		ad.readInt();
		assertEquals("100001", ad.readString());
		assertTrue(ad.readInt() > 0);
		ad.close();
		// With a fresh record stored, loading the picture again must succeed without a second
		// request and keep the 100 wide picture.
		assertTrue(midlet.loadAvatarImage());
		assertEquals(1, requests.size());
		assertEquals(100, midlet.background.getWidth());
	}

	@Test
	public void bMoreUsesTheStoredId() {
		// With usrId cleared, the more form must still build its link from the id stored in the
		// "ad" record.
		midlet.usrId = null;
		midlet.showMainScreen();
		waitFor("more", () -> current() instanceof MoreContentForm);
		assertTrue(((MoreContentForm) current()).urls[0].contains("&usrid=100001&uid="));
		command(current(), MoreContentForm.cancelCommand);
	}

	@Test
	public void cOldStampAsksAgainAndKeepsTheId() {
		RecordStream ad = new RecordStream("ad");
		ad.open(RecordStream.LOAD);
		ad.readInt();
		ad.readString();
		byte[] picture = new byte[ad.readInt()];
		ad.readBytes(picture, 0, picture.length);
		ad.close();
		ad.delete();
		ad.open(RecordStream.SAVE);
		// The record is rewritten with the same id and picture but a stamp far in the past.
		// Loading must then send a second request with id 100001 and get the same id back.
		ad.writeInt(20000101);
		ad.writeString("100001");
		ad.writeInt(picture.length);
		ad.writeBytes(picture, picture.length);
		ad.close();
		assertTrue(midlet.loadAvatarImage());
		waitFor("the request", () -> requests.size() == 2);
		assertTrue(requests.elementAt(1).toString().startsWith("request usrId=100001"));
		assertTrue(requests.elementAt(1).toString().endsWith("-> 100001"));
	}

	@Test
	public void dBrokenPictureInRecordIsDropped() {
		RecordStream ad = new RecordStream("ad");
		ad.delete();
		ad.open(RecordStream.SAVE);
		java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
		// Writes today's date in GMT+8 as year * 10000 + month * 100 + day, so the record counts
		// as fresh and no request goes out.
		ad.writeInt(now.get(java.util.Calendar.YEAR) * 10000 + (now.get(java.util.Calendar.MONTH) + 1) * 100
				+ now.get(java.util.Calendar.DAY_OF_MONTH));
		ad.writeString("100001");
		ad.writeInt(200);
		ad.writeBytes(new byte[200], 200);
		ad.close();
		// 200 zero bytes do not load as a picture. loadAvatarImage returns false and the record is
		// deleted, so the next LOAD open returns -1.
		assertFalse(midlet.loadAvatarImage());
		assertEquals(2, requests.size());
		assertEquals(-1, ad.open(RecordStream.LOAD));
		ad.close();
	}

	@Test
	public void eWithThePortalStoppedTheDefaultPictureShows() {
		// With the process killed and no record left, loading still returns true and shows the 120
		// wide default picture.
		portal.destroy();
		new RecordStream("ad").delete();
		assertTrue(midlet.loadAvatarImage());
		assertEquals(120, midlet.background.getWidth());
	}
}

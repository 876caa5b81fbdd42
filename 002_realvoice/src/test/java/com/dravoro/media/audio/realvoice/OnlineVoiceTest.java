/*
 * Drives BestaPlayRealVoice.RealVoicePlay end to end. A local VoiceServer serves one random clip
 * under several paths, Robolectric's AudioTrack listener captures what is played, and TtsHost
 * records what falls back to TTS. Each play call waits on a latch that onPlayComplete counts down
 * while the main looper is idled, then returns the listener events it saw, so tests compare both
 * the event order and the played bytes. The voice.directory.url property points the player at the
 * server, and the website the player settles on is seeded into and read back from the website
 * table through DatabaseHelper.
 */
package com.dravoro.media.audio.realvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.dravoro.market.VoiceServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: voices missing from the local data come from the voice server stand-in into the SQLite
 * cache and are played; failures end as BestaPlayRealVoice says.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineVoiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The same bytes are written for every clip on the server, so any played output can be
	 * compared directly with this array.
	 */
	private final byte[] clip = new byte[1600];
	/**
	 * audioOut fills this from AudioTrack writes, and play resets it first, so it holds only one
	 * playback's output.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * This is a synchronized list because listener callbacks may arrive off the test thread; play
	 * returns a copy of it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final ShadowAudioTrack.OnAudioDataWrittenListener audioOut = (track, data, format) -> played.write(data, 0, data.length);
	private final TtsHost tts = new TtsHost();
	private final Context context = tts.app;
	/**
	 * Each play call replaces the latch, and onPlayComplete counts it down.
	 */
	private CountDownLatch done;
	private VoiceServer server;

	private final BestaPlayRealVoice.OnPlayCompleteListener listener = new BestaPlayRealVoice.OnPlayCompleteListener() {
		public void onPlayComplete() {
			events.add("onPlayComplete");
			done.countDown();
		}

		public void isSpeaking() {
			events.add("isSpeaking");
		}

		public void gettingDataStart() {
			events.add("gettingDataStart");
		}

		public void gettingDataComplete() {
			events.add("gettingDataComplete");
		}
	};

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioTrack.addAudioDataListener(audioOut);
		// 0.1 s of 16-bit PCM, which the VOX stand-in plays as it is
		new Random(11).nextBytes(clip);
		// Each named file holds the clip; the names 7, thanks and "thank you" are the ones the
		// tests ask the player for.
		server = startServer("0/0/7.vox", "0/0/thanks.vox", "1/0/thank you.vox");
		// The player finds the server through this property, so tests that start a different
		// server reset it.
		System.setProperty("voice.directory.url", server.getDirectoryUrl());
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(audioOut);
		server.stop();
	}

	private VoiceServer startServer(String... clips) throws IOException {
		File folder = tmp.newFolder();
		for (String name : clips) {
			File file = new File(folder, name);
			// Creates the nested folders that the slash-separated clip names need.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), clip);
		}
		VoiceServer s = new VoiceServer(folder);
		s.start();
		return s;
	}

	private List<String> play(String text) throws InterruptedException {
		return play(new BestaPlayRealVoice(context), text);
	}

	private List<String> play(BestaPlayRealVoice voice, String text) throws InterruptedException {
		events.clear();
		played.reset();
		// A new latch on every call, so an earlier playback's completion cannot satisfy this one.
		done = new CountDownLatch(1);
		voice.setPlayCompleteListener(listener);
		voice.RealVoicePlay(text);
		// a TTS fallback connects to the TTS service through the main looper
		for (int i = 0; i < 100 && done.getCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			done.await(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(text + " never completed", 0, done.getCount());
		// Returns a copy, because the next play clears events.
		return new ArrayList<String>(events);
	}

	/** The latest toast; the fail toast is shown from a looper thread of its own. */
	private static String latestToast() throws InterruptedException {
		// Polls up to 50 times at 100 ms, about 5 s, for the first toast only; it does not wait
		// for later toasts, so it returns whichever toast was shown last by then.
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private String storedWebsite() {
		// A separate helper on the same context reads the table that the player wrote, and closes
		// it before returning.
		DatabaseHelper db = new DatabaseHelper(context);
		db.openAndInitWebDB();
		String website = db.getWebSiteStringFromDB();
		db.closeDatabaseHelper();
		return website;
	}

	private void storeWebsite(String website) {
		DatabaseHelper db = new DatabaseHelper(context);
		db.openAndInitWebDB();
		db.InsertWebSiteDB(website);
		db.closeDatabaseHelper();
	}

	@Test
	public void fetchesAMissingVoiceCachesItAndPlaysItAgainFromTheCache() throws Exception {
		// The first play has no cached clip, so the listener sees the fetch start and end, and the
		// stored website becomes the server's base URL.
		assertEquals(List.of("gettingDataStart", "gettingDataComplete", "onPlayComplete"), play("ENK:7"));
		assertArrayEquals(clip, played.toByteArray());
		assertEquals(server.getBaseUrl(), storedWebsite());

		// With the server down, the second play still produces the clip but without the fetch
		// events, so it came from the cache.
		server.stop();
		assertEquals(List.of("onPlayComplete"), play("ENK:7"));
		assertArrayEquals(clip, played.toByteArray());
	}

	@Test
	public void textVoicesComeFromTheStoredWebsiteAndThenFromTheCache() throws Exception {
		// the directory names a server without clips: they can only come from the stored website
		VoiceServer website = server;
		// The directory server is replaced by one with no clips, and the property now points at
		// it, so any clip that plays must come from the stored website.
		server = startServer();
		System.setProperty("voice.directory.url", server.getDirectoryUrl());
		storeWebsite(website.getBaseUrl());

		for (String text : List.of("ENO:thanks", "ENT:Thank you.")) {
			assertEquals(List.of("onPlayComplete"), play(text));
			assertArrayEquals(text, clip, played.toByteArray());
		}
		// Once the website is down, "Thanks" under E: is found after "thanks" was fetched under
		// O:, and the lowercase sentence without punctuation is found after the punctuated one, so
		// the cache matches filtered text across these prefixes.
		website.stop();
		for (String text : List.of("ENE:Thanks", "ENT:thank you")) {
			assertEquals(List.of("onPlayComplete"), play(text));
			assertArrayEquals(text, clip, played.toByteArray());
		}
	}

	@Test
	public void aStoredWebsiteThatNoLongerAnswersIsReplacedFromTheDirectory() throws Exception {
		// A server started and then stopped gives a base URL that refuses connections.
		VoiceServer gone = startServer();
		gone.stop();
		storeWebsite(gone.getBaseUrl());

		assertEquals(List.of("gettingDataStart", "gettingDataComplete", "onPlayComplete"), play("ENK:7"));
		assertArrayEquals(clip, played.toByteArray());
		// The dead stored website was replaced by the directory server's URL.
		assertEquals(server.getBaseUrl(), storedWebsite());

		// the stored website and the directory both down
		server.stop();
		// The fetch events still bracket the failure, and the poor-network toast follows.
		assertEquals(List.of("gettingDataStart", "gettingDataComplete", "onPlayComplete"), play("ENK:8"));
		assertEquals("Network condition is poor and can't get audio data", latestToast());
	}

	@Test
	public void withNoCardTheWebsiteIsKeptForTheNextFetch() throws Exception {
		// With no card, the same player plays twice and both plays show the fetch events, so
		// nothing was cached between them, yet the second fetch still succeeds.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BestaPlayRealVoice voice = new BestaPlayRealVoice(context);
		for (int i = 0; i < 2; i++) {
			assertEquals(List.of("gettingDataStart", "gettingDataComplete", "onPlayComplete"), play(voice, "ENK:7"));
			assertArrayEquals(clip, played.toByteArray());
		}
	}

	@Test
	public void anExistenceCheckFetchesNothing() throws Exception {
		BestaPlayRealVoice voice = new BestaPlayRealVoice(context);
		voice.setPlayCompleteListener(listener);
		// The check answers with the string "false" for a clip that is not held locally, and no
		// listener event or audio follows within half a second.
		assertEquals("false", voice.checkKeywordExistence("ENK:7"));
		Thread.sleep(500);
		assertEquals(List.of(), events);
		assertEquals(0, played.size());
	}

	@Test
	public void serverDownTellsTheListenerAndToastsOrFallsBackToTts() throws Exception {
		server.stop();
		assertEquals(List.of("gettingDataStart", "gettingDataComplete", "onPlayComplete"), play("ENK:7"));
		assertEquals("Network condition is poor and can't get audio data", latestToast());
		// A failed fetch leaves no website stored.
		assertEquals(null, storedWebsite());
		// E: speaks the text through TTS instead, without a toast
		assertEquals(List.of("onPlayComplete"), play("ENE:thanks"));
		// TTS receives the text with language 0, and the toast count stays at the one toast from
		// the K: play.
		assertEquals(List.of("thanks/0"), tts.played);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, played.size());
	}

	@Test
	public void anUnknownClipTellsTheListenerOrFallsBackToTts() throws Exception {
		// The live server lacks clip 8: K: reports the fetch and completes silently, while E:
		// hands the text to TTS.
		assertEquals(List.of("gettingDataStart", "gettingDataComplete", "onPlayComplete"), play("ENK:8"));
		assertEquals(List.of("onPlayComplete"), play("ENE:unknown"));
		assertEquals(List.of("unknown/0"), tts.played);
		assertEquals(0, played.size());
		DatabaseHelper db = new DatabaseHelper(context);
		db.openDatabaseHelper();
		// A clip that was never found is not cached.
		assertEquals(0, db.getDataInfoCount());
		db.closeDatabaseHelper();
	}

	@Test
	public void aFailedOnlineFetchFallsBackToTheSentenceThenToTts() throws Exception {
		// Local voice data on external storage supplies the sentence for the later How are you?
		// play.
		VoiceData.copyTo(new File(Environment.getExternalStorageDirectory(), "Besta/voice"));
		// the server holds it neither as keyword nor as sentence
		assertEquals(List.of("onPlayComplete"), play("ENO:nosuchword"));
		assertEquals(List.of("nosuchword/0"), tts.played);
		server.stop();
		// With the server down, the sentence is played as audio from the local data, and TTS is
		// not called a second time.
		assertEquals(List.of("onPlayComplete"), play("ENO:How are you?"));
		assertTrue(played.size() > 0);
		assertEquals(1, tts.played.size());
	}

	@Test
	public void noNetworkToastsOrFallsBackToTts() throws Exception {
		// Every network that the shadow ConnectivityManager lists is marked disconnected.
		for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertEquals(List.of("onPlayComplete"), play("ENK:7"));
		// There are no fetch events: the player toasts and completes without trying the server,
		// and the toast is read at once without polling.
		assertEquals("Please connect to the network to get audio data", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("onPlayComplete"), play("ENE:thanks"));
		assertEquals(List.of("thanks/0"), tts.played);
		// Only the K: play toasted; the E: play went to TTS silently.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, played.size());
	}
}

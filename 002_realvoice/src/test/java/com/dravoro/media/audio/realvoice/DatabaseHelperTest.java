/*
 * Exercises DatabaseHelper on Robolectric's application context, with external storage reported as
 * mounted. The first test fills and queries the clip cache, closes it, then opens the website
 * table, and finally writes web.ini under external storage through createWebsiteFile and
 * updateWebsiteFile. The second test inserts past the cache's 50 rows to pin down which rows are
 * reused and in what order. setUp builds one helper per test and tearDown closes it, so each test
 * opens the part it needs itself.
 */
package com.dravoro.media.audio.realvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 14: the voice cache in bxcvc.db (50 rows, then overwritten in turn), its website row and
 * web.ini.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private DatabaseHelper db;

	@Before
	public void setUp() {
		// web.ini is checked under the external storage directory, so the shadow reports storage
		// as mounted before the helper is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// This closes whatever the test opened last; the first test already closes the cache
		// itself before it opens the website table.
		db.closeDatabaseHelper();
	}

	@Test
	public void cachesClipsByIndexAndByFilteredTextAndKeepsOneWebsite() throws Exception {
		// A one-slot out-parameter: getDataInfo writes the stored type of the clip it finds into
		// type[0].
		byte[] type = new byte[1];
		db.openDatabaseHelper();
		db.insertIntoDataBase(7, 0, DatabaseHelper.HEADWORD, "7", 2, 3, new byte[] {1, 2, 3});
		db.insertIntoDataBase(-1, 0, DatabaseHelper.SENTENCE, "thank you", 1, 2, new byte[] {4, 5});
		// a clip already held is not stored again
		db.insertIntoDataBase(7, 0, DatabaseHelper.HEADWORD, "7", 1, 1, new byte[] {9});
		assertArrayEquals(new byte[] {1, 2, 3}, db.getDataInfo(7, null, 0, DatabaseHelper.HEADWORD, type));
		assertEquals(2, type[0]);
		// This lookup uses different case, a doubled space and a trailing "!" and still finds the
		// row stored as "thank you", so the text key is filtered before it is compared.
		assertArrayEquals(new byte[] {4, 5}, db.getDataInfo(-1, "Thank  you!", 0, DatabaseHelper.SENTENCE, type));
		assertEquals(1, type[0]);
		// The count is two, not three, because the second insert of clip 7 was dropped.
		assertEquals(2, db.getDataInfoCount());
		db.closeDatabaseHelper();

		db.openAndInitWebDB();
		// Only one website row is kept: the second insert replaces the first, and the getter
		// returns the later one.
		db.InsertWebSiteDB("http://127.0.0.1:1");
		db.InsertWebSiteDB("http://127.0.0.1:2");
		assertEquals("http://127.0.0.1:2", db.getWebSiteStringFromDB());

		File webIni = new File(Environment.getExternalStorageDirectory(), "bxcvc/web.ini");
		// updateWebsiteFile writes nothing while web.ini does not exist yet.
		db.updateWebsiteFile("http://127.0.0.1:1");
		assertFalse(webIni.exists());
		db.createWebsiteFile("http://127.0.0.1:22");
		// createWebsiteFile leaves an existing file alone, so the second call does not change the
		// content.
		db.createWebsiteFile("http://127.0.0.1:3");
		assertEquals("http://127.0.0.1:22", Files.readString(webIni.toPath()));
		// Unlike createWebsiteFile, updateWebsiteFile overwrites an existing file.
		db.updateWebsiteFile("http://127.0.0.1:4");
		assertEquals("http://127.0.0.1:4", Files.readString(webIni.toPath()));
	}

	@Test
	public void aFullCacheOverwritesItsRowsInTurn() {
		db.openDatabaseHelper();
		// The loop makes 52 inserts into a 50-row cache: clips 0 to 49 fill rows 1 to 50, then
		// clips 50 and 51 overwrite rows 1 and 2, which evicts clips 0 and 1.
		for (int i = 0; i < 52; i++) {
			db.insertIntoDataBase(i, 0, DatabaseHelper.HEADWORD, "", 2, 1, new byte[] {(byte) i});
		}
		assertEquals(50, db.getDataInfoCount());
		assertNull(db.getDataInfo(0, null, 0, DatabaseHelper.HEADWORD, null));
		assertNull(db.getDataInfo(1, null, 0, DatabaseHelper.HEADWORD, null));
		assertArrayEquals(new byte[] {51}, db.getDataInfo(51, null, 0, DatabaseHelper.HEADWORD, null));
		// rows 3 to 50 take clips 52 to 99; clip 100 starts the next round at row 1
		for (int i = 52; i <= 100; i++) {
			db.insertIntoDataBase(i, 0, DatabaseHelper.HEADWORD, "", 2, 1, new byte[] {(byte) i});
		}
		assertEquals(50, db.getDataInfoCount());
		// Clip 50 sat in row 1 and was replaced by clip 100, while clip 51 in row 2 survives
		// because the new round has not reached row 2 yet.
		assertNull(db.getDataInfo(50, null, 0, DatabaseHelper.HEADWORD, null));
		assertArrayEquals(new byte[] {51}, db.getDataInfo(51, null, 0, DatabaseHelper.HEADWORD, null));
		assertArrayEquals(new byte[] {100}, db.getDataInfo(100, null, 0, DatabaseHelper.HEADWORD, null));
	}
}

/*
 * Exercises the local SQLite helpers directly on the Robolectric application, with no backend. One
 * test stores an account under a French default locale and reads its join date back. The other
 * saves two fixes for one id and checks that a single row holds the later latitude.
 */
package com.belrefen.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The device's own stores of accounts and locations. */
@RunWith(AppTestRunner.class)
public class LocalStoresTest {
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void anAccountKeepsItsJoinDateOnADeviceInAnotherLanguage() {
		// The default locale is process-wide, so it is saved here and restored in finally to keep
		// it from leaking into other tests.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			RunDatabaseHelper rows = new RunDatabaseHelper(app);
			rows.CreateTable(1);
			BWUser user = new BWUser();
			user.setBWUserEmail("early@mail.example");
			user.setBWUserDateJoined(new Date(1600000000000L));
			rows.insertOrupdateOrdeleteBWUserwTABLEID(user, 1, 1);
			assertEquals(new Date(1600000000000L), rows.getresultasBWUser(user.getBWUID()).getBWUserDateJoined());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aLocationIsSavedForAnIdWithNoRowYet() {
		RunLocDatabaseHelper locations = new RunLocDatabaseHelper(app);
		Location fix = new Location("gps");
		fix.setLatitude(51.5);
		locations.InsertorUpdateLocation(fix, 3);
		fix.setLatitude(48.9);
		locations.InsertorUpdateLocation(fix, 3);
		// Queries the table directly, so the test sees the real row count rather than whatever the
		// helper reads back.
		try (Cursor saved = locations.getReadableDatabase().rawQuery("select latitude from bwulocation where _id = ?", new String[] {"3"})) {
			assertEquals(1, saved.getCount());
			saved.moveToFirst();
			assertEquals(48.9, saved.getDouble(0), 0);
		}
	}
}

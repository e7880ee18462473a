/*
 * Drives the AddPassword screen through Robolectric, fills its three password fields, clicks save
 * or cancel, and then checks Preferences and the latest toast. Each call to open() builds a new
 * activity on the same application, so a password saved by one screen is what the next screen
 * finds. The layout and the button labels follow from that stored state: with no password the
 * screen sets one, and with one stored it changes or removes it. The first test walks set, change
 * and remove in that order; the second checks each refusal.
 */
package com.jalvero.android.bills.free.add;

import static com.jalvero.android.bills.free.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalvero.android.bills.free.Preferences;
import com.jalvero.android.bills.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** AddPassword (job 17), started directly as nothing in the free build opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddPasswordTest {
	/**
	 * Shared by the assertions that read Preferences and resolve string resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void setsChangesAndRemovesPassword() {
		// No password is stored yet, so the old-password row is hidden and the save button reads
		// Set Password.
		AddPassword a = open();
		assertEquals(View.GONE, a.findViewById(R.id.old_password_row).getVisibility());
		assertEquals("Set Password", text(a, R.id.save));
		fill(a, "", "secret1", "secret1");
		type(a, R.id.hint, "pet");
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		assertEquals("secret1", Preferences.getPassword(app));
		assertEquals("pet", Preferences.getPasswordHint(app));

		// A new screen reads the saved password, shows the old-password row and fills the hint
		// field with "pet".
		a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.old_password_row).getVisibility());
		assertEquals("Change Password", text(a, R.id.save));
		assertEquals("pet", text(a, R.id.hint));
		fill(a, "secret1", "secret2", "secret2");
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		assertEquals("secret2", Preferences.getPassword(app));

		// With a password stored, cancel acts as remove; it needs only the correct old password,
		// with both new fields empty.
		a = open();
		assertEquals("Remove Password", text(a, R.id.cancel));
		fill(a, "secret2", "", "");
		a.findViewById(R.id.cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(app.getString(R.string.password_removed), ShadowToast.getTextOfLatestToast());
		assertNull(Preferences.getPassword(app));
	}

	/** Each refusal shows its message, keeps the screen open and leaves the password as it was. */
	@Test
	public void refusesBadInput() {
		AddPassword a = open();
		refused(a, R.id.save, "", "", "", R.string.empty_newpassword);
		// "abcd" fails the length check while "abcde" gets past it to the match check, so a
		// five-character password is long enough.
		refused(a, R.id.save, "", "abcd", "abcd", R.string.newpassword_length);
		refused(a, R.id.save, "", "abcde", "abcdf", R.string.newpassword_match);
		assertNull(Preferences.getPassword(app));

		Preferences.savePassword(app, "secret1");
		a = open();
		// Once a password exists, the old-password checks run before the new-password checks, and
		// the new-password checks still apply after a correct old password.
		refused(a, R.id.save, "", "secret2", "secret2", R.string.empty_oldpassword);
		refused(a, R.id.save, "wrong", "secret2", "secret2", R.string.incorrect_oldpassword);
		refused(a, R.id.save, "secret1", "abcd", "abcd", R.string.newpassword_length);
		refused(a, R.id.cancel, "", "", "", R.string.empty_oldpassword);
		refused(a, R.id.cancel, "wrong", "", "", R.string.incorrect_oldpassword);
		assertEquals("secret1", Preferences.getPassword(app));
	}

	/**
	 * Reuses the same screen for every call, so each refusal must leave it open for the next one.
	 */
	private void refused(AddPassword a, int button, String old, String pass, String again, int message) {
		fill(a, old, pass, again);
		a.findViewById(button).performClick();
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	private static AddPassword open() {
		// setup() runs the activity through create, start and resume, so its views exist before
		// the test clicks them.
		return Robolectric.buildActivity(AddPassword.class).setup().get();
	}

	private static void fill(Activity a, String old, String pass, String again) {
		type(a, R.id.old_password, old);
		type(a, R.id.new_password, pass);
		type(a, R.id.new_password_again, again);
	}

}

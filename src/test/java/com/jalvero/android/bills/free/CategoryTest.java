/*
 * Robolectric tests of the category screens. They drive CategoryList and AddCategory through their
 * views, option menus, popups and the colour dialog. They check each result in two places: in the
 * list's adapter and directly in the Category provider. The provider queries use
 * CategoryList.PROJECTION, so columns 0, 1 and 2 are id, name and colour. Both tests start from 35
 * categories, and Automobile sorts first.
 */
package com.jalvero.android.bills.free;

import static com.jalvero.android.bills.free.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvero.android.bills.free.add.AddCategory;
import com.jalvero.android.bills.free.colorchooser.HoloColorChooser;
import com.jalvero.android.bills.free.db.Category;
import com.jalvero.android.bills.free.db.Event;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	/** The names the list shows, once changes in the provider have reached it. */
	private static List<String> names(CategoryList a) {
		// Runs queued main-thread work first, so the list's cursor reflects any save or delete;
		// without this the names could still be the old ones.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter ad = ((ListView) a.findViewById(R.id.list)).getAdapter();
		List<String> t = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++)
			t.add(((Cursor) ad.getItem(i)).getString(1));
		return t;
	}

	/** Taps the row of the named category and opens the screen it starts. */
	private static AddCategory open(CategoryList a, String name) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The name must be in the list, because indexOf returns -1 for a missing name and the tap
		// below would then fail.
		int pos = names(a).indexOf(name);
		// The id given with the click is the adapter's id for that row, which is the category _id
		// that CategoryList puts in the intent.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		// The list only records the intent it started, so the AddCategory activity is built here
		// from that intent for the test to work with.
		return open(shadowOf(a).getNextStartedActivity());
	}

	private static AddCategory open(Intent i) {
		// setup takes the activity through create, start and resume, so the form has read any
		// "_id" extra and is showing.
		return Robolectric.buildActivity(AddCategory.class, i).setup().get();
	}

	private static void save(AddCategory a, String name) {
		((EditText) a.findViewById(R.id.category_name)).setText(name);
		a.findViewById(R.id.save).performClick();
	}

	private static Cursor categories(String where, String... args) {
		// Reads the provider directly rather than the list, so stored values such as the colour
		// can be checked.
		return RuntimeEnvironment.getApplication().getContentResolver().query(Category.CONTENT_URI,
				CategoryList.PROJECTION, where, args, null);
	}

	@Test
	public void addsWithAPickedColourEditsShowsBillsOfAndDeletesACategory() {
		CategoryList list = Robolectric.buildActivity(CategoryList.class).setup().get();
		// 35 seeded categories, with Automobile first in the sort order.
		assertEquals(35, names(list).size());
		assertEquals("Automobile", names(list).get(0));

		list.findViewById(R.id.menu).performClick();
		AddCategory add = open(shadowOf(list).getNextStartedActivity());
		// A category that is not saved yet has no Bills entry; the entry appears once the category
		// exists, as checked below.
		assertFalse(optionsMenu(add).findItem(R.id.menu_bills).isVisible());
		((EditText) add.findViewById(R.id.category_name)).setText("Pets");
		// The colour swatch opens a HoloColorChooser dialog; its picker is set to green and then
		// confirmed.
		add.findViewById(R.id.category_color).performClick();
		HoloColorChooser chooser = (HoloColorChooser) ShadowDialog.getLatestDialog();
		((ColorPicker) chooser.findViewById(R.id.picker)).setNewCenterColor(0xFF00C000);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picked colour reaches the swatch only after queued main-thread work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF00C000, ((ColorDrawable) add.findViewById(R.id.category_color).getBackground()).getColor());
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());
		assertTrue(names(list).contains("Pets"));
		Cursor c = categories(Category.CATERGORY_NAME + " = 'Pets'");
		c.moveToFirst();
		String id = c.getString(0);
		// Column 2 holds the colour as the ARGB int the picker gave, read back with getInt.
		assertEquals(0xFF00C000, c.getInt(2));

		AddCategory edit = open(list, "Pets");
		assertEquals("Pets", ((EditText) edit.findViewById(R.id.category_name)).getText().toString());
		// An "_id" extra turns the form into an editor, which the save button shows with its
		// Update caption.
		assertEquals("Update", ((Button) edit.findViewById(R.id.save)).getText().toString());
		save(edit, "Pet care");
		assertTrue(edit.isFinishing());
		c = categories("_id = ?", id);
		c.moveToFirst();
		assertEquals("Pet care", c.getString(1));
		// Renaming keeps both the row id and the colour picked earlier.
		assertEquals(0xFF00C000, c.getInt(2));

		edit = open(list, "Pet care");
		assertTrue(optionsMenu(edit).findItem(R.id.menu_bills).isVisible());
		popup(edit, "Bills");
		Intent bills = shadowOf(edit).getNextStartedActivity();
		assertEquals(ViewBills.class.getName(), bills.getComponent().getClassName());
		// ViewBills receives the category id as a String extra under CATERGORY_ID.
		assertEquals(id, bills.getStringExtra(Event.CATERGORY_ID));
		popup(edit, "Delete");
		assertTrue(edit.isFinishing());
		// Delete removes the row from the provider and finishes the editor; the list drops the row
		// once the looper has run.
		assertEquals(0, categories("_id = ?", id).getCount());
		assertFalse(names(list).contains("Pet care"));
	}

	@Test
	public void refusesAnEmptyOrTakenNameAndDeletingTheLastCategory() {
		// An intent with no "_id" opens an empty form for a new category.
		AddCategory add = open(new Intent());
		// A name made only of spaces counts as empty, so only a toast appears and nothing is
		// saved.
		save(add, "  ");
		assertEquals("Enter a category name", ShadowToast.getTextOfLatestToast());
		// Names are compared without case, so "insurance" clashes with the seeded Insurance.
		save(add, "insurance");
		assertEquals("A category with this name already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Neither refused save added a row.
		assertEquals(35, categories(null).getCount());
		save(add, "Kid's");
		assertTrue(add.isFinishing());
		add = open(new Intent());
		save(add, "KID'S");
		assertFalse(add.isFinishing());
		// Only one row matches "kid's" under LIKE, which ignores ASCII case, so "KID'S" was
		// refused.
		assertEquals(1, categories(Category.CATERGORY_NAME + " LIKE ?", "kid's").getCount());

		Cursor tax = categories(Category.CATERGORY_NAME + " = 'Tax'");
		tax.moveToFirst();
		String taxId = tax.getString(0);
		AddCategory edit = open(new Intent().putExtra("_id", taxId));
		save(edit, "Insurance");
		assertEquals("A category with this name already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// A category does not clash with its own name, so changing only the case of "Tax" is
		// saved.
		save(edit, "tax");
		assertTrue(edit.isFinishing());

		// Deletes every other category through the provider, leaving Tax as the only one.
		RuntimeEnvironment.getApplication().getContentResolver().delete(Category.CONTENT_URI, "_id != ?",
				new String[] { taxId });
		edit = open(new Intent().putExtra("_id", taxId));
		popup(edit, "Delete");
		// The only remaining category cannot be deleted: a toast appears, the editor stays open
		// and the row remains.
		assertEquals("The last category cannot be deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(1, categories(null).getCount());
	}
}

/*
 * Walks NavList through the stubbed catalog from the top menu: browsing by tap, picture click, the
 * back key and home, filtering by media language, local radio and its favourites, an empty
 * category's placeholder, and paging. catalogWith rewrites the web stub's catalog with extra
 * records and re-initialises Store. The tests that use it therefore restore stubs/data in a
 * finally block; without that, later tests would see the added records. The paging tests count
 * rows through a DataSetObserver and then select the trailing loading row to fetch the next page.
 */
package com.cydarel.app.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydarel.app.R;
import com.cydarel.lib.data.BaseItem;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import webstub.Store;

/** Browse, by media language, local radio, and the paging of NavList. */
public class BrowseTest extends NavTestBase {
	/** The icon view of a row once its picture has loaded, else null. */
	private static ImageView icon(NavList nav, String name) {
		// Only attached child views are searched, so a row scrolled out of view counts as not
		// loaded.
		for (int i = 0; i < nav.getListView().getChildCount(); i++) {
			ImageView v = (ImageView) nav.getListView().getChildAt(i).findViewById(R.id.icon);
			// A row matches only when its icon is visible and tagged with the BaseItem of that
			// name.
			if (v != null && v.getVisibility() == View.VISIBLE && v.getTag() != null && name.equals(((BaseItem) v.getTag()).Name))
				return v;
		}
		return null;
	}

	@Test
	public void browseWalksDownByPictureTapAndBackAndHome() throws Exception {
		NavList nav = start();
		assertTrue(rows(nav).toString(), rows(nav).containsAll(asList("Video", "Audio", "Radio", "Live TV")));
		tap(nav, "Video");
		assertTrue(rows(nav).containsAll(asList("Kids", "Late night", "Nature")));
		tap(nav, "Nature");
		assertEquals(asList("Video", "Nature"), crumbs(nav));
		// Pictures load asynchronously, so wait until the show's icon is in place before clicking
		// it.
		waitFor(() -> icon(nav, "Nature Show") != null);
		icon(nav, "Nature Show").performClick();
		waitRows(nav);
		assertEquals(asList("Forest Life", "Ocean Deep"), rows(nav));
		// Back goes up one level, from the programmes to the list that holds Nature Show.
		nav.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitRows(nav);
		assertTrue(rows(nav).contains("Nature Show"));
		shadowOf(nav).clickMenuItem(android.R.id.home);
		waitRows(nav);
		assertTrue(rows(nav).contains("Live TV"));
	}

	@Test
	public void byLanguageListsTheLanguagesProgramsOnly() throws Exception {
		NavList nav = start();
		tap(nav, "Video");
		tap(nav, nav.getString(R.string.category_by_language, "Video"));
		// The row label is formatted from the language name and 1, and must match the listed row
		// exactly.
		String spanish = nav.getString(R.string.category_by_this_language, "Spanish", 1);
		assertTrue(rows(nav).toString(), rows(nav).contains(spanish));
		tap(nav, spanish);
		assertEquals(asList("Nature"), rows(nav));
		tap(nav, "Nature");
		assertEquals(asList("Naturaleza"), rows(nav));
	}

	@Test
	public void localRadioDropsTheFirstTwoPathEntries() throws Exception {
		NavList nav = start();
		tap(nav, "Radio");
		tap(nav, nav.getString(R.string.category_radio_Local));
		assertTrue(rows(nav).contains("Local stations"));
		// The first two path entries, the country and the city, must not appear as rows of their
		// own.
		assertFalse(rows(nav).contains("United States") || rows(nav).contains("New York"));
		tap(nav, "Local stations");
		assertTrue(rows(nav).contains("City Radio"));
	}

	@Test
	public void localRadioListsTheFavoritesOfTheLocalCategories() throws Exception {
		NavList nav = start();
		login().favorites.add("3:305"); // City Radio, in Local stations
		tap(nav, "Radio");
		tap(nav, nav.getString(R.string.category_radio_Local));
		// The favourites row's label is favorites_category formatted with the Local label; it must
		// list City Radio alone.
		tap(nav, nav.getString(R.string.favorites_category, nav.getString(R.string.category_radio_Local)));
		assertEquals(asList("City Radio"), rows(nav));
	}

	/** Points the server at a copy of its catalog with these records added; init(stubs/data) puts it back. */
	static void catalogWith(List<String> records) throws Exception {
		// Each call writes to a fresh temporary directory, so the stock stubs/data/catalog.txt is
		// never modified.
		File dir = Files.createTempDirectory("catalog").toFile();
		// The relative path assumes the tests run from the directory that holds stubs/data.
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/data/catalog.txt")));
		lines.addAll(records);
		Files.write(new File(dir, "catalog.txt").toPath(), lines);
		Store.init(dir);
	}

	@Test
	public void emptyCategoryShowsItsPlaceholderOnEachVisit() throws Exception {
		// Adds the Coming soon category, which the test then expects to be empty.
		catalogWith(asList("C|105|1|Coming soon|1|0|1|||en|0||Nothing here yet"));
		try {
			NavList nav = start();
			// Two visits check that the placeholder appears again after going back, not only the
			// first time.
			for (int visit = 0; visit < 2; visit++) {
				tap(nav, "Coming soon");
				assertEquals(asList(nav.getString(R.string.no_nav_items, "Coming soon")), rows(nav));
				nav.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				waitRows(nav);
			}
		} finally {
			// Restores the stock catalog even when an assertion fails, since Store is shared by
			// later tests.
			Store.init(new File("stubs/data"));
		}
	}

	@Test
	public void pagingFetchesTwentyAtATimeUpToTheTotal() throws Exception {
		List<String> cartoons = new ArrayList<String>();
		// Twenty-five extra programme records, Cartoon 1 to Cartoon 25, with ids 901 to 925.
		for (int i = 1; i <= 25; i++)
			cartoons.add("P|" + (900 + i) + "|102|Cartoon " + i + "|1|0|2|||en|0||Episode " + i);
		catalogWith(cartoons);
		try {
			NavList nav = start();
			tap(nav, "Video");
			final List<Integer> counts = new ArrayList<Integer>();
			// Records every count change, so the first page's count is seen even if the next page
			// arrives before waitFor polls.
			nav.getListAdapter().registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					counts.add(nav.getListAdapter().getCount());
				}
			});
			int kids = row(nav, "Kids");
			// Position and id are both passed as the row index.
			nav.getListView().performItemClick(null, kids, kids);
			// 2 generated rows + 20 programs + the loading row; scrolling to it loads the rest
			waitFor(() -> counts.contains(23));
			// Selecting index 22, the loading row, makes the list fetch the rest.
			nav.getListView().setSelection(22);
			waitRows(nav);
			// 28 = 2 generated rows + 26 programmes (the 25 added plus one already in the stock
			// catalog, as the other test's 21 for 20 added shows), so the last added cartoon lands
			// at index 27.
			assertEquals(28, rows(nav).size());
			assertEquals("Cartoon 25", rows(nav).get(27));
		} finally {
			Store.init(new File("stubs/data"));
		}
	}

	@Test
	public void pagingFetchesTheLastProgramWhenTheGeneratedRowsFillTheFirstPage() throws Exception {
		List<String> cartoons = new ArrayList<String>();
		for (int i = 1; i <= 20; i++)
			cartoons.add("P|" + (900 + i) + "|102|Cartoon " + i + "|1|0|2|||en|0||Episode " + i);
		catalogWith(cartoons);
		try {
			NavList nav = start();
			tap(nav, "Video");
			int kids = row(nav, "Kids");
			nav.getListView().performItemClick(null, kids, kids);
			// 21 programs: 2 generated rows + 20 programs + the loading row, which loads the last one
			waitFor(() -> nav.getListAdapter().getCount() == 23);
			nav.getListView().setSelection(22);
			waitRows(nav);
			// The first page holds 20 of the 21 programmes; selecting the loading row fetches the
			// last one into index 22, after the two generated rows.
			assertEquals("Cartoon 20", rows(nav).get(22));
		} finally {
			Store.init(new File("stubs/data"));
		}
	}
}

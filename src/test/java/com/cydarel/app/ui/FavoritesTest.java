package com.cydarel.app.ui;

import static com.cydarel.app.Member.account;
import static com.cydarel.app.Member.confirm;
import static com.cydarel.app.Member.menu;
import static com.cydarel.app.Member.names;
import static com.cydarel.app.Member.path;
import static com.cydarel.app.Member.rowMenu;
import static org.junit.Assert.assertTrue;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.Member;

import org.junit.Test;

/** J28: favourite categories, programs and channels from NavList's actions, listed under My Cydarel → Favorites. */
public class FavoritesTest extends AppTestBase {
	@Test
	public void addListRemoveClear() throws Exception {
		NavList nav = Member.start();
		path(nav, "Video", "Nature");
		menu(nav, 16); // MENU_ADD_FAV on the category
		rowMenu(nav, "Nature Show", 16);
		waitFor(() -> account().favorites.size() == 2);
		System.out.println("FAV " + account().favorites);
		path(nav, "My Cydarel", "Favorites");
		System.out.println("F " + names(nav));
		Member.open(nav, "Video programs");
		System.out.println("VP " + names(nav));
		assertTrue(names(nav).contains("Nature Show"));
		rowMenu(nav, "Nature Show", 17); // MENU_REMOVE_FAV
		waitFor(() -> account().favorites.size() == 1);
		path(nav, "My Cydarel", "Favorites", "Favorite categories");
		System.out.println("FC " + names(nav));
		assertTrue(names(nav).contains("Nature"));
		menu(nav, 25); // MENU_CLEAR_FAVORITE
		confirm();
		waitFor(() -> account().favorites.isEmpty());
	}
}

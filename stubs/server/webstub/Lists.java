/*
 * Stand-in for the app's own XML web service: the user's own lists in Queue.asmx (favourite channels,
 * programs and categories, the video/audio queue, viewing history filled by RecordViewing*, downloads,
 * saved search terms) and the Navigation.asmx searches, kept per user in memory (favourites, resume
 * positions and watched titles in Store's accounts). Written from the app's callers.
 */
package webstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import webstub.Store.Account;
import webstub.Store.Item;

public final class Lists {
	private Lists() {
	}

	static final class User {
		final Map<Integer, Long> history = new LinkedHashMap<Integer, Long>(); // title id -> last viewed (ms), oldest first
		final LinkedHashSet<Integer> downloads = new LinkedHashSet<Integer>();
		final Map<String, Integer> terms = new LinkedHashMap<String, Integer>(); // search term -> id, oldest first
	}

	private static final Map<Account, User> USERS = new WeakHashMap<Account, User>();
	private static int sNextTerm = 1;

	static void registerAll() {
		q("AddToQueue", r -> favorite(r, true));
		q("RemoveFromQueue", r -> favorite(r, false));
		q("ClearQueue", r -> clearFavorites(r, "QueueClear", 4, r.getInt("typeId", 0)));
		q("ClearFavorites", r -> clearFavorites(r, "ClearFavoritesResult", r.getInt("subscriptionType", -1), 0));
		q("GetQueueCategoryByType", r -> favorites(r, "CategoryItemList", 'C', r.getInt("typeId", 0), 0));
		q("GetQueueChannels", r -> favorites(r, "ChannelItemList", 'H', 0, 0));
		q("GetQueueProgramsByType", r -> favorites(r, "ProgramItemList", 'P', r.getInt("contentType", 0), 0));
		q("GetQueueProgramsBySelection", r -> favorites(r, "ProgramItemList", 'P', 0, r.getInt("selectionId", -1)));
		q("GetVideoQueueContent", r -> favorites(r, "ContentItemList", 'T', 1, 0));
		q("GetAudioQueueContent", r -> favorites(r, "ContentItemList", 'T', 2, 0));
		q("RecordViewing", r -> viewed(r, "QueueContentViewed"));
		q("RecordViewingPosition", r -> viewed(r, "ContentViewPosition"));
		q("RecordViewingCompleted", r -> viewed(r, "QueueContentViewComplete"));
		q("RecordViewingError", Lists::viewingError);
		q("ClearHistory", r -> clear(r, "HistoryClear", true));
		q("GetVideoHistoryContent", r -> history(r, 1));
		q("GetAudioHistoryContent", r -> history(r, 2));
		q("GetRadioHistoryContent", r -> history(r, 4));
		q("GetLiveHistoryContent", r -> history(r, 7));
		q("AddToDownload", r -> download(r, true));
		q("RemoveFromDownload", r -> download(r, false));
		q("ClearDownloads", r -> clear(r, "DownloadClear", false));
		q("GetVideoDownloadContent", r -> downloads(r, 1));
		q("GetAudioDownloadContent", r -> downloads(r, 2));
		q("GetSearchTermList", Lists::terms);
		WebStubServer.register("Navigation", "SearchContent", r -> search(r, "ContentItemList", 'T'));
		WebStubServer.register("Navigation", "SearchPrograms", r -> search(r, "ProgramItemList", 'P'));
		WebStubServer.register("Navigation", "SearchChannels", r -> search(r, "ChannelItemList", 'H'));
	}

	private static void q(String method, Handler h) {
		WebStubServer.register("Queue", method, h);
	}

	static synchronized User state(Account a) {
		return USERS.computeIfAbsent(a, k -> new User());
	}

	/** Media group of a content type: 1 video (1, 3, 6), 2 audio, 4 radio (4, 8), 7 live / TV (5, 7, 9). */
	static int group(int type) {
		return type == 3 || type == 6 ? 1 : type == 8 ? 4 : type == 5 || type == 9 ? 7 : type;
	}

	/** When the user last viewed a title of the program (ms), 0 if never. */
	static long lastViewed(Account a, Item program) {
		long t = 0;
		for (Item i : program == null ? Collections.<Item>emptyList() : program.children('T')) {
			Long v = state(a).history.get(i.id);
			t = Math.max(t, v == null ? 0 : v);
		}
		return t;
	}

	private static String result(String tag, boolean ok) {
		return new Xml().start(tag).attr("Result", ok).toString();
	}

	private static String empty(String tag) {
		return new Xml().start(tag).attr("Length", 0).attr("IsValid", false).attr("Message", "Unknown user").toString();
	}

	private static String list(Req r, String tag, List<Item> l, Account a) {
		Collections.reverse(l);
		Xml x = new Xml();
		Store.navItems(x, tag, l, r.getInt("page", 0), r.getInt("pageSize", 0), a);
		return x.toString();
	}

	// ---- favourites and queue ("subscriptionType:sourceId" in the account)

	/** The catalog kind a subscription type names: 2 channel, 4 title, 1/7/8/9/19/20 category, else program. */
	private static char kind(int type) {
		return type == 2 ? 'H' : type == 4 ? 'T' : type == 1 || type == 7 || type == 8 || type == 9 || type == 19 || type == 20 ? 'C' : 'P';
	}

	private static String favorite(Req r, boolean add) {
		Account a = Catalog.user(r);
		int type = r.getInt("subscriptionType", -1);
		Item it = Store.get().item(r.get("sourceId"));
		boolean ok = a != null && type > 0 && (type == 5 ? r.getInt("sourceId", -1) >= 0 : it != null && it.kind == kind(type));
		String key = type + ":" + r.get("sourceId").trim();
		if (ok)
			ok = add ? a.favorites.add(key) : a.favorites.remove(key);
		return result(add ? "QueueAdd" : "QueueRemove", ok);
	}

	/** True if a favourite (type t) of program p is in a favourites selection (301..308). */
	private static boolean inSelection(int sel, int t, Item p) {
		int g = group(p.type);
		switch (sel) {
		case 301: return t == 3 && g == 2;
		case 302: return t == 3 && g == 1;
		case 303: return t == 6 && g == 2;
		case 304: return t == 6 && g == 1;
		case 306: return t == 3 && g == 4;
		case 307: return t == 3 && (p.type == 5 || p.type == 9);
		case 308: return t == 3 && (p.type == 7 || p.type == 8);
		default: return false;
		}
	}

	/** True if favourite (t, item) belongs to the list: media group (0 = any) or selection. */
	private static boolean matches(int t, Item it, char kind, int media, int sel) {
		if (it == null || it.kind != kind || kind(t) != kind || t == 5)
			return false;
		if (sel > 0)
			return inSelection(sel, t, it);
		if (kind == 'P' && t != 3 || kind == 'T' && t != 4)
			return false;
		return media <= 0 || group(it.type) == group(media);
	}

	private static String favorites(Req r, String tag, char kind, int media, int sel) {
		Account a = Catalog.user(r);
		if (a == null)
			return empty(tag);
		List<Item> l = new ArrayList<Item>();
		for (String f : a.favorites) {
			Item it = Store.get().item(f.substring(f.indexOf(':') + 1));
			if (matches(Integer.parseInt(f.substring(0, f.indexOf(':'))), it, kind, media, sel) && !l.contains(it))
				l.add(it);
		}
		return list(r, tag, l, a);
	}

	/**
	 * Clears favourites of a subscription type: 1/7/8/9/19 categories of that media, 20 all categories,
	 * 11..18 the program selections 301..308, others (2, 3, 4 with media, 5 with the search terms, 6) by type.
	 */
	private static String clearFavorites(Req r, String tag, int code, int media) {
		Account a = Catalog.user(r);
		if (a == null)
			return result(tag, false);
		int[] catMedia = { 1, 1, 7, 2, 8, 4, 9, 5, 19, 7 };
		for (String f : new ArrayList<String>(a.favorites)) {
			int t = Integer.parseInt(f.substring(0, f.indexOf(':')));
			Item it = Store.get().item(f.substring(f.indexOf(':') + 1));
			boolean rm = t == code && kind(code) != 'C';
			if (code == 20)
				rm = kind(t) == 'C';
			for (int i = 0; i < catMedia.length; i += 2)
				if (code == catMedia[i])
					rm = kind(t) == 'C' && it != null && group(it.type) == group(catMedia[i + 1]);
			if (code >= 11 && code <= 18)
				rm = it != null && it.kind == 'P' && inSelection(code + 290, t, it);
			if (code == 4 && media > 0)
				rm &= it != null && group(it.type) == group(media);
			if (rm)
				a.favorites.remove(f);
		}
		if (code == 5)
			state(a).terms.clear();
		return result(tag, true);
	}

	// ---- viewing state and history

	private static String viewed(Req r, String tag) {
		Account a = Catalog.user(r);
		Item t = Store.get().item(r.get("contentId"));
		if (a == null || t == null || t.kind != 'T')
			return new Xml().start(tag).attr("IsValid", false).attr("Message", a == null ? "Unknown user" : "Unknown title")
					.attr("Result", false).attr("Status", -1).attr("Position", 0).toString();
		if (tag.equals("QueueContentViewed")) {
			state(a).history.remove(t.id);
			state(a).history.put(t.id, System.currentTimeMillis());
		} else if (tag.equals("ContentViewPosition"))
			a.positions.put(t.id, Math.max(0, r.getInt("position", 0)));
		else {
			a.watched.add(t.id);
			a.positions.remove(t.id);
			a.favorites.remove("4:" + t.id);
		}
		Integer pos = a.positions.get(t.id);
		Xml x = new Xml().start(tag).attr("IsValid", true).attr("Message", "").attr("Result", true)
				.attr("Status", a.watched.contains(t.id) ? 1 : pos != null && pos > 0 ? 0 : -1).attr("Position", pos == null ? 0 : pos)
				.attr("AlreadyInQueue", a.favorites.contains("4:" + t.id));
		for (Map.Entry<String, String> e : Commerce.pay(a, t).entrySet())
			x.attr(e.getKey(), e.getValue());
		return x.toString();
	}

	private static String viewingError(Req r) {
		Account a = Catalog.user(r);
		boolean ok = a != null && Store.get().item(r.get("contentId")) != null;
		if (ok)
			System.err.println("playback error, user " + a.id + ", title " + r.get("contentId") + ": " + r.get("errorCode") + " " + r.get("errorDescription"));
		return new Xml().start("QueueContentViewingError").attr("Result", ok).attr("IsValid", ok).toString();
	}

	private static String history(Req r, int media) {
		Account a = Catalog.user(r);
		if (a == null)
			return empty("ContentItemList");
		List<Item> l = new ArrayList<Item>();
		for (int id : state(a).history.keySet())
			if (Store.get().item(id) != null && group(Store.get().item(id).type) == media)
				l.add(Store.get().item(id));
		return list(r, "ContentItemList", l, a);
	}

	/** Clears the history (or the downloads) of a media type (typeId). */
	private static String clear(Req r, String tag, boolean history) {
		Account a = Catalog.user(r);
		if (a == null)
			return result(tag, false);
		int media = group(r.getInt("typeId", 0));
		for (Integer id : new ArrayList<Integer>(history ? state(a).history.keySet() : state(a).downloads)) {
			Item t = Store.get().item(id);
			if (t == null || group(t.type) == media)
				(history ? state(a).history.keySet() : state(a).downloads).remove(id);
		}
		return result(tag, true);
	}

	// ---- downloads

	private static String download(Req r, boolean add) {
		Account a = Catalog.user(r);
		Item t = Store.get().item(r.get("sourceId"));
		boolean ok = a != null && t != null && t.kind == 'T' && (add ? state(a).downloads.add(t.id) : state(a).downloads.remove(t.id));
		return result(add ? "DownloadAdd" : "DownloadRemove", ok);
	}

	private static String downloads(Req r, int media) {
		Account a = Catalog.user(r);
		if (a == null)
			return empty("ContentItemList");
		List<Item> l = new ArrayList<Item>();
		for (int id : state(a).downloads)
			if (group(Store.get().item(id).type) == media)
				l.add(Store.get().item(id));
		return list(r, "ContentItemList", l, a);
	}

	// ---- search

	private static String terms(Req r) {
		Account a = Catalog.user(r);
		if (a == null)
			return empty("SearchItemList");
		List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(state(a).terms.entrySet());
		Collections.reverse(l);
		Xml x = new Xml().start("SearchItemList").attr("Length", l.size()).attr("IsValid", true).attr("Message", "");
		for (Map.Entry<String, Integer> e : Store.page(l, r.getInt("page", 0), r.getInt("pageSize", 0)))
			x.start("NavItems").el("Id", e.getValue()).el("Name", e.getKey()).end();
		return x.toString();
	}

	/** Items of a kind whose name (or description) holds the term, of the content type's media group (0 = any). */
	private static String search(Req r, String tag, char kind) {
		Account a = Catalog.user(r);
		String term = r.get("searchTerm").trim().toLowerCase();
		boolean descr = r.get("includeDescription").equalsIgnoreCase("true");
		int media = r.getInt("contentType", 0);
		List<Item> l = new ArrayList<Item>();
		for (Item it : term.isEmpty() ? Collections.<Item>emptyList() : Store.get().items(kind))
			if ((it.name.toLowerCase().contains(term) || descr && it.description.toLowerCase().contains(term))
					&& (media <= 0 || group(it.type) == group(media)))
				l.add(it);
		if (a != null && !term.isEmpty()) {
			Map<String, Integer> terms = state(a).terms;
			Integer id = terms.remove(r.get("searchTerm").trim());
			terms.put(r.get("searchTerm").trim(), id == null ? sNextTerm++ : id);
		}
		Xml x = new Xml();
		Store.navItems(x, tag, l, r.getInt("page", 0), r.getInt("pageSize", 0), a);
		return x.toString();
	}
}

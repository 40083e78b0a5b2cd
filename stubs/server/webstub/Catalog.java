/*
 * Stand-in for the app's own XML web service: the Navigation.asmx catalog calls (categories,
 * programs, channels, titles, content sources and play URLs, languages, countries, states, cultures),
 * answered from Store's catalog. Written from the app's callers.
 */
package webstub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webstub.Store.Account;
import webstub.Store.Item;

public final class Catalog {
	/** The app's "Local radio" category (Constants.RADIO_LOCAL_CATEGORY_ID): the local-flagged categories. */
	private static final int LOCAL_RADIO = 10000102;

	private Catalog() {
	}

	static void registerAll() {
		reg("GetCategory", r -> categories(r, null));
		reg("GetCategoryByMediaLanguage", r -> categories(r, r.get("mediaLang")));
		reg("GetLocalRadioCategoryPath", r -> {
			List<Item> l = new ArrayList<Item>();
			for (Item c : Store.get().items('C'))
				if (c.localPath)
					l.add(c);
			return list("CategoryItemList", l, r, null);
		});
		reg("GetCategoryPrograms", Catalog::categoryPrograms);
		reg("GetCategoryChannels", r -> {
			Item c = category(r.getInt("categoryId", -1));
			if (c == null)
				return invalid("ChannelItemList", "Unknown category");
			List<Item> l = under(c.id, 'H');
			return list("ChannelItemList", l.subList(0, Math.min(l.size(), Math.max(0, r.getInt("count", l.size())))), r, null);
		});
		reg("GetProgram", r -> one("ProgramItemList", r.get("programId"), 'P', r));
		reg("GetContent", r -> one("ContentItemList", r.get("contentId"), 'T', r));
		reg("GetChannelProgramsWithUser", r -> {
			Item h = kind(r.get("channelId"), 'H');
			return h == null ? invalid("ProgramItemList", "Unknown channel") : list("ProgramItemList", h.children('P'), r, user(r));
		});
		reg("GetProgramContentWithUser", r -> programContent(r, false));
		reg("GetProgramContentForUserAndOrder", r -> programContent(r, r.getInt("order", 0) == 7));
		reg("GetProgramPlaylist", Catalog::playlist);
		reg("GetContentCoverArt", r -> {
			Item t = kind(r.get("contentId"), 'T');
			return new Xml().start("ContentCoverArt").attr("IsValid", t != null).attr("Url", t == null || t.imageId == 0 ? ""
					: Store.url(Store.get().setting("ContentPath") + t.imageId + "_640.png")).toString();
		});
		reg("GetProgramContentSourcesWithUser", r -> sources(r, false));
		reg("GetProgramContentSourcesWithUserForDevice", r -> sources(r, true));
		reg("GetContentSourcesForValues", Catalog::sourcesForValues);
		reg("GetContentUrlForUser", Catalog::contentUrl);
		reg("GetContentUrlForUserByContentId", Catalog::playSelector);
		reg("GetLanguages", Catalog::languages);
		reg("GetStates", r -> rows("StatesItemList", "ST", null));
		reg("GetFullCountries", r -> rows("CountryItemList", "N", null));
		reg("GetCountryCultures", r -> rows("CountryCultureItemList", "U", r.get("country").trim()));
	}

	private static void reg(String method, Handler h) {
		WebStubServer.register("Navigation", method, h);
	}

	// ---- lookups

	/** The user of the request: the "user" parameter, else the session's user; null if none. */
	static Account user(Req r) {
		Account a = Store.get().userById(r.get("user"));
		return a != null ? a : Store.get().userBySession(r.has("session") ? r.get("session") : r.get("sessionId"));
	}

	private static int top() {
		return Integer.parseInt(Store.get().setting("DefaultCategoryId"));
	}

	/** The catalog item of a numeric id text if it is of the kind, else null. */
	private static Item kind(String id, char kind) {
		Item i = Store.get().item(id);
		return i != null && i.kind == kind ? i : null;
	}

	/** The category of an id (the top id and 0 give a virtual top category, LOCAL_RADIO its own), or null. */
	private static Item category(int id) {
		if (id == 0 || id == top() || id == LOCAL_RADIO)
			return new Item('C', id == 0 ? top() : id);
		Item i = Store.get().item(id);
		return i != null && i.kind == 'C' ? i : null;
	}

	/** Sub-categories of a category id (0 = the top, DefaultCategoryId; LOCAL_RADIO: the local-flagged ones), in the configured order. */
	static List<Item> childCategories(int parent) {
		int p = parent == 0 ? top() : parent;
		List<Item> l = new ArrayList<Item>();
		for (Item c : Store.get().items('C'))
			if (c.parents.contains(p) || c.localPath && p == LOCAL_RADIO)
				l.add(c);
		return l;
	}

	/** Items of a kind placed in a category or any of its sub-categories. */
	static List<Item> under(int category, char kind) {
		List<Integer> cats = new ArrayList<Integer>();
		cats.add(category);
		for (int i = 0; i < cats.size(); i++)
			for (Item c : childCategories(cats.get(i)))
				if (!cats.contains(c.id))
					cats.add(c.id);
		List<Item> l = new ArrayList<Item>();
		for (Item it : Store.get().items(kind))
			for (int p : it.parents)
				if (cats.contains(p)) {
					l.add(it);
					break;
				}
		return l;
	}

	/** Content type group: 1 video (1, 6), 2 audio, 4 radio (4, 8), 7 live / TV (5, 7, 9). */
	private static int family(int type) {
		return type == 6 ? 1 : type == 8 ? 4 : type == 5 || type == 9 ? 7 : type;
	}

	/** True if lang is empty or one of its comma-separated ids is the item's language. */
	private static boolean langOk(Item it, String lang) {
		if (lang.trim().isEmpty())
			return true;
		for (String l : lang.split(","))
			if (l.trim().equalsIgnoreCase(it.lang))
				return true;
		return false;
	}

	/** True if the user may play the title: free, or paid and bought or covered by a live service (as Commerce.track). */
	static boolean mayPlay(Item t, Account a) {
		return !t.paid() || a != null && (a.purchased.contains(t.id) || a.services.stream().anyMatch(s -> Commerce.live(s.level)));
	}

	// ---- list answers

	private static String invalid(String tag, String message) {
		return new Xml().start(tag).attr("Length", 0).attr("IsValid", false).attr("Message", message).attr("ErrorCode", "").toString();
	}

	private static String list(String tag, List<Item> l, Req r, Account user) {
		Xml x = new Xml();
		Store.navItems(x, tag, l, r.getInt("page", 0), r.getInt("pageSize", 0), user);
		return x.toString();
	}

	private static String one(String tag, String id, char kind, Req r) {
		Item i = kind(id, kind);
		return i == null ? invalid(tag, "Unknown id " + id) : list(tag, Collections.singletonList(i), r, user(r));
	}

	private static String categories(Req r, String mediaLang) {
		Item parent = category(r.getInt("parentId", -1));
		if (parent == null)
			return invalid("CategoryItemList", "Unknown category");
		List<Item> l = new ArrayList<Item>();
		for (Item c : childCategories(parent.id)) {
			boolean ok = mediaLang == null;
			for (Item p : ok ? Collections.<Item>emptyList() : under(c.id, 'P'))
				ok |= langOk(p, mediaLang);
			if (ok)
				l.add(c);
		}
		if (r.getInt("useOrder", 0) != 1)
			l.sort(Comparator.comparing((Item c) -> c.name.toLowerCase()));
		return list("CategoryItemList", l, r, null);
	}

	private static String categoryPrograms(Req r) {
		Store st = Store.get();
		int id = r.getInt("categoryId", -1);
		boolean all = id == Integer.parseInt(st.setting("DefaultFeaturedCategoryId"));
		if (!all && category(id) == null)
			return invalid("ProgramItemList", "Unknown category");
		int sel = r.getInt("browseSelection", 3), type = r.getInt("contentType", 0);
		Account a = user(r);
		List<Item> l = new ArrayList<Item>();
		for (Item p : all ? st.items('P') : under(category(id).id, 'P')) {
			boolean ok = langOk(p, r.get("lang")) && (type <= 0 || family(type) == family(p.type));
			if (sel == 30 || sel == 43)
				ok &= p.featured;
			else if (sel == 7)
				ok &= a != null && favorite(a, p.id);
			if (ok)
				l.add(p);
		}
		return list("ProgramItemList", l, r, a);
	}

	private static boolean favorite(Account a, int id) {
		for (String f : a.favorites)
			if (f.endsWith(":" + id))
				return true;
		return false;
	}

	private static String programContent(Req r, boolean latestFirst) {
		Item p = kind(r.get("programId"), 'P');
		if (p == null)
			return invalid("ContentItemList", "Unknown program");
		List<Item> l = p.children('T');
		if (latestFirst)
			Collections.reverse(l);
		return list("ContentItemList", l, r, user(r));
	}

	/** The playlist with the user's "continue" marker: the first started, unfinished title. */
	private static String playlist(Req r) {
		Item p = kind(r.get("programId"), 'P');
		if (p == null)
			return invalid("ContentItemList", "Unknown program");
		Account a = user(r);
		List<Item> l = p.children('T');
		int at = -1, pos = 0, size = r.getInt("pageSize", 0);
		for (int i = 0; a != null && at < 0 && i < l.size(); i++) {
			Integer ms = a.positions.get(l.get(i).id);
			if (ms != null && ms > 0 && !a.watched.contains(l.get(i).id)) {
				at = i;
				pos = ms;
			}
		}
		Xml x = new Xml().start("ContentItemList").attr("Length", l.size()).attr("IsValid", true).attr("Message", "")
				.attr("PlayContentPosition", pos).attr("PlayContentId", at < 0 ? 0 : l.get(at).id).attr("PlayOrder", at + 1)
				.attr("PlayPage", at < 0 ? 0 : size > 0 ? at / size + 1 : 1);
		for (Item t : Store.page(l, r.getInt("page", 0), size))
			Store.navItem(x, t, a);
		return x.toString();
	}

	// ---- playback

	private static String sources(Req r, boolean forDevice) {
		Item t = kind(r.get("contentId"), 'T');
		if (t == null)
			return invalid("ContentSourcesItemList", "Unknown content");
		Xml x = new Xml().start("ContentSourcesItemList").attr("Length", 1).attr("IsValid", true).attr("Message", "");
		x.start("NavItems").el("Id", t.id * 10 + 1).el("ContentSourceId", t.id).el("Type", t.type).el("SubType", t.subType)
				.el("Media", Store.url(t.media));
		Item program = Store.get().item(t.parents.get(0));
		if (forDevice && program != null)
			for (int c : program.parents)
				if (kind(Integer.toString(c), 'H') != null)
					x.el("Reference", "ch^" + c);
		return x.end().toString();
	}

	/** Turns a YouTube get_video_info answer (posted as "values") into playable streams. */
	private static String sourcesForValues(Req r) {
		Map<String, String> info = query(r.get("values"));
		String map = info.get("url_encoded_fmt_stream_map");
		List<Map<String, String>> streams = new ArrayList<Map<String, String>>();
		if (map != null)
			for (String s : map.split(","))
				if (query(s).containsKey("url"))
					streams.add(query(s));
		Xml x = new Xml().start("YTItemList").attr("Length", streams.size()).attr("IsValid", map != null)
				.attr("Message", map != null ? "" : "No stream map");
		int n = 0;
		for (Map<String, String> s : streams) {
			String type = s.getOrDefault("type", ""), q = s.getOrDefault("quality", "");
			String sig = s.containsKey("sig") ? "&signature=" + s.get("sig") : "";
			x.start("NavItems").el("Id", ++n).el("Type", 1).el("SubType", type.contains("webm") ? 18 : type.contains("mp4") ? 7 : 5)
					.el("Resolution", q.equals("hd1080") ? 1080 : q.equals("hd720") ? 720 : q.equals("large") ? 480 : q.equals("medium") ? 360 : 240)
					.el("Media", s.get("url") + sig).end();
		}
		return x.toString();
	}

	private static Map<String, String> query(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String contentUrl(Req r) {
		Item t = kind(r.get("mediaId"), 'T');
		String err = t == null ? "Unknown media" : null;
		Xml x = new Xml().start("ContentMediaItemList").attr("IsValid", err == null).attr("Message", err == null ? "" : err)
				.attr("ErrorCode", err == null ? "" : "0").attr("Length", err == null ? 1 : 0).attr("CloudfileHostingServiceId", 0);
		if (err == null)
			x.start("NavItems").el("Id", t.id).el("Type", 1).el("SubType", t.subType).el("Media", Store.url(t.media)).end();
		return x.toString();
	}

	/** PlayContentSelector: may the user play the title now, and from where. */
	private static String playSelector(Req r) {
		Item t = kind(r.get("contentId"), 'T');
		if (t == null) // a guide row sends its live program's id
			t = Guide.liveTitle(r, kind(r.get("contentId"), 'P'));
		Account a = user(r);
		boolean known = t != null, play = known && mayPlay(t, a);
		Integer pos = a == null || !known ? null : a.positions.get(t.id);
		Xml x = new Xml().start("PlayContentSelector").attr("IsValid", play)
				.attr("Message", play ? "" : known ? "Buy this title to play it" : "Unknown content").attr("Status", 0)
				.attr("cTypeId", known ? t.type : 0).attr("ContentTypeId", known ? t.type : 0).attr("Title", known ? t.name : "")
				.attr("SourceLink", play ? Store.url(t.media) : "").attr("ThisSubTypeId", known ? t.subType : 0)
				.attr("BuyNowVisible", known && !play).attr("MessageVisible", !play).attr("PictureId", known ? t.imageId : 0)
				.attr("AlreadyPurchased", known && t.paid() && a != null && a.purchased.contains(t.id)).attr("OwnerGreenLight", play).attr("IsGeoBlocked", false)
				.attr("ShowAds", false).attr("DoNotAdvertise", true).attr("SelectedSource", "");
		x.start("Cost").attr("InPackage", "").attr("ForRent", false).attr("ForPurchase", known && t.paid())
				.attr("ForSubscription", false).attr("ForStreaming", known && !t.paid()).end();
		x.start("ContentViewed").attr("IsValid", true).attr("Result", true).attr("Status", pos == null ? -1 : 0)
				.attr("Position", pos == null ? 0 : pos).end();
		return x.el("MessageToUser", "").el("Note", "").el("StartPoistion", pos == null ? 0 : pos).toString();
	}

	// ---- reference lists

	/** Content languages with the number of programs of each type in them. */
	private static String languages(Req r) {
		List<String[]> langs = Store.get().list("L");
		Xml x = new Xml().start("LanguageItemList").attr("Length", langs.size());
		for (String[] l : langs) {
			int[] n = new int[10];
			for (Item p : Store.get().items('P'))
				if (p.lang.equalsIgnoreCase(l[1]) && p.type >= 0 && p.type < 10)
					n[p.type]++;
			x.start("NavItems").el("Id", l[1]).el("Name", l[2]).el("ProgramVideoCount", n[1] + n[6]).el("ProgramAudioCount", n[2])
					.el("ProgramRadioCount", n[4] + n[8]).el("ProgramWebTVCount", n[5]).el("ProgramLiveTVCount", n[7] + n[9]).end();
		}
		return x.toString();
	}

	/** An Id/Name list from data lines of a kind (U lines: only the country's). */
	private static String rows(String tag, String kind, String country) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] row : Store.get().list(kind))
			if (country == null || row[1].equalsIgnoreCase(country))
				l.add(country == null ? row : new String[] { row[0], row[2], row[3] });
		Xml x = new Xml().start(tag).attr("Length", l.size()).attr("IsValid", true).attr("Message", "");
		for (String[] row : l)
			x.start("NavItems").el("Id", row[1]).el("Name", row[2]).end();
		return x.toString();
	}
}

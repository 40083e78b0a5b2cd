/*
 * Stand-in for the app's own XML web service: the server's shared in-memory state (accounts,
 * devices, sessions, subscription services, the catalog read from stubs/data/catalog.txt) and the
 * shared writer of NavItems lists. Written from the app's callers.
 */
package webstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {
	/** A subscription service instance owned by a user (and bound to devices). */
	public static final class Service {
		public final int id;            // service id (ActiveSubscriptionServices@Id, serviceId parameters)
		public final String productId;  // product id (ProductId)
		public final String name;       // display name
		public final int level;         // service level = OfferTypeValue (14 basic, 1/2/6 plus, 4/5/7 live, 8/9/11 cloud, 12 rent/buy)

		Service(int id, String productId, String name, int level) {
			this.id = id;
			this.productId = productId;
			this.name = name;
			this.level = level;
		}
	}

	/** A user account. */
	public static final class Account {
		public final String id;                  // numeric user id (the app's UserId / "user" parameter)
		public String email = "";                // e-mail = login name ("userName")
		public String screenName = "";           // screen name (unique, may be "")
		public String password = "";             // "" for e-mail-only accounts (ActivateAccount)
		public String firstName = "", lastName = "";
		public String question = "", answer = ""; // password reminder question / answer
		public boolean activated;                // registered; owns the basic service (level 14)
		public String privateAccess = "";        // private-content access code (DeviceId@PrivateAccess)
		public String language = "en", secondLanguage = "en"; // primary / secondary language
		public final List<Service> services = new ArrayList<Service>();          // subscription services owned
		public final Map<Integer, Integer> positions = new HashMap<Integer, Integer>(); // content id -> resume position (ms)
		public final Set<Integer> watched = new LinkedHashSet<Integer>();         // content ids watched to the end
		public final Set<Integer> purchased = new HashSet<Integer>();             // paid content ids the user bought/rents
		public final Set<String> favorites = new LinkedHashSet<String>();         // "subscriptionType:sourceId" (Queue.asmx AddToQueue)

		Account(String id) {
			this.id = id;
		}

		/** The first owned service of the level, or null. */
		public Service service(int level) {
			for (Service s : services)
				if (s.level == level)
					return s;
			return null;
		}
	}

	/** A device known to the server. */
	public static final class Device {
		public final String id;                 // DeviceId = activation code shown to the user ("deviceCode" in most calls)
		public final String code;               // registration code = the app's local long device code (DeviceSession deviceCode)
		public String name = "";                // device name
		public String userId = "";              // owner's user id, "" when not connected
		public String sessionId = "";           // current session id, "" when none
		public final List<Service> services = new ArrayList<Service>(); // services active on the device
		public String preferences = "", language = "", navigationLanguage = ""; // device preferences (languages "" until the app sends them)
		public String internalIp = "";          // LAN address (UpdateDeviceInternalIp)
		public int pings;                       // PingSession calls on its sessions
		public String pushToken = "", pushSource = ""; // push token and its source id (RegisterDeviceToken)
		public String remoteControl = "";       // remote-host room code, "" when not hosting
		public int type;                        // device type: 40 cloud antenna / tuner (code starting "tuner"), else 0

		Device(String id, String code) {
			this.id = id;
			this.code = code;
		}

		/** True when at least one service is active on the device. */
		public boolean isActive() {
			return !services.isEmpty();
		}
	}

	/** A catalog node: category, channel, program or title (content item). */
	public static final class Item {
		public final char kind;          // 'C' category, 'H' channel, 'P' program, 'T' title (content)
		public final int id;             // unique over the whole catalog
		public final List<Integer> parents = new ArrayList<Integer>(); // parent categories / channel / program ids
		public final List<Item> children = new ArrayList<Item>();      // items naming this one as parent, in file order
		public String name = "", description = "";
		public int type;                 // content type (1 video, 2 audio, 4 radio, 7 live video ...); categories: media type
		public int subType;              // source sub-type (7 MP4, 10 HLS, audio 1 MP3); programs: 2 = playlist
		public int imageId;              // picture id: thumbs/<imageId>_<40|180|640>.png, 0 = none
		public String price = "";        // price, "" = free
		public boolean adult;            // adult-rated (Explicit 4, RatingSymbol 14)
		public boolean featured;         // featured / home selection
		public boolean localPath;        // part of the local radio category path
		public boolean sourcesOnly;      // title played through its content sources (no Media/MediaId in lists)
		public String lang = "en";       // media language id
		public int duration;             // seconds
		public String media = "";        // media path under the server base, or an absolute URL

		Item(char kind, int id) {
			this.kind = kind;
			this.id = id;
		}

		/** Paid title (Cost 2). */
		public boolean paid() {
			return price.length() > 0;
		}

		/** Children of one kind. */
		public List<Item> children(char k) {
			List<Item> l = new ArrayList<Item>();
			for (Item i : children)
				if (i.kind == k)
					l.add(i);
			return l;
		}
	}

	private static File sDataDir = new File("stubs/data");
	private static Store sInstance;

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by user id
	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();    // by DeviceId
	public final Map<String, Device> sessions = new HashMap<String, Device>();         // session id -> device
	public final Map<Integer, Item> catalog = new LinkedHashMap<Integer, Item>();       // all items by id, file order
	public final Map<String, String> settings = new LinkedHashMap<String, String>();   // ServiceSettings attributes ("=" lines)
	public final Map<String, List<String[]>> lists = new HashMap<String, List<String[]>>(); // other data lines by kind (L, N, ST, U, D, V)
	public String userMessage = "", appVersion = "", appVersionCode = ""; // DeviceId@UserMessage ("title^text"), @Version ("apk^md5^code;..."), @VersionCode
	private int nextUser = 1001, nextService = 501, nextDevice = 7001;

	/** The shared state (loaded from the data dir on first use). */
	public static synchronized Store get() {
		if (sInstance == null) {
			sInstance = new Store();
			try {
				sInstance.load(new File(sDataDir, "catalog.txt"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}

	/** Sets the data dir (stubs/data) and starts from a clean state. */
	public static synchronized void init(File dataDir) {
		sDataDir = dataDir;
		reset();
	}

	/** Drops all accounts, devices, sessions; the next get() reloads the catalog. */
	public static synchronized void reset() {
		sInstance = null;
	}

	private void load(File f) throws IOException {
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] c = line.split("\\|", -1);
			if (c[0].equals("="))
				settings.put(c[1], c[2]);
			else if (c[0].length() == 1 && "CHPT".contains(c[0])) {
				Item it = new Item(c[0].charAt(0), Integer.parseInt(c[1]));
				for (String p : c[2].split(","))
					if (!p.isEmpty())
						it.parents.add(Integer.valueOf(p));
				it.name = c[3];
				it.type = Integer.parseInt(c[4]);
				it.subType = Integer.parseInt(c[5]);
				it.imageId = Integer.parseInt(c[6]);
				it.price = c[7];
				it.adult = c[8].contains("a");
				it.featured = c[8].contains("f");
				it.localPath = c[8].contains("l");
				it.sourcesOnly = c[8].contains("s");
				it.lang = c[9];
				it.duration = Integer.parseInt(c[10]);
				it.media = c[11];
				it.description = c[12];
				catalog.put(it.id, it);
			} else {
				List<String[]> l = lists.get(c[0]);
				if (l == null)
					lists.put(c[0], l = new ArrayList<String[]>());
				l.add(c);
			}
		}
		for (Item it : catalog.values())
			for (int p : it.parents)
				if (catalog.containsKey(p))
					catalog.get(p).children.add(it);
	}

	/** A setting ("=" line of the data file), "" if absent. */
	public String setting(String name) {
		String v = settings.get(name);
		return v == null ? "" : v;
	}

	/** Data lines of a kind (L languages, N countries, ST states, U cultures, D service texts, V service plans). */
	public List<String[]> list(String kind) {
		List<String[]> l = lists.get(kind);
		return l == null ? Collections.<String[]>emptyList() : l;
	}

	// ---- accounts

	/** The account of a user id, or null. */
	public Account userById(String id) {
		return id == null ? null : accounts.get(id.trim());
	}

	/** The account with this e-mail/user name or screen name (case-insensitive), or null. */
	public Account userByName(String name) {
		for (Account a : accounts.values())
			if (name.length() > 0 && (a.email.equalsIgnoreCase(name) || a.screenName.equalsIgnoreCase(name)))
				return a;
		return null;
	}

	/** Creates an account for the e-mail, registered (activated) with the basic service. */
	public Account createUser(String email) {
		Account a = new Account(Integer.toString(nextUser++));
		a.email = email;
		a.activated = true;
		accounts.put(a.id, a);
		addService(a, 14);
		return a;
	}

	/** Gives the user a new service instance of the level (plan from the "V" lines), returns it. */
	public Service addService(Account a, int level) {
		String product = "P" + level, name = "Service " + level;
		for (String[] v : list("V"))
			if (Integer.parseInt(v[1]) == level) {
				product = v[2];
				name = v[3];
			}
		Service s = new Service(nextService++, product, name, level);
		a.services.add(s);
		return s;
	}

	/** The service instance with this id among all users, or null. */
	public Service serviceById(int id) {
		for (Account a : accounts.values())
			for (Service s : a.services)
				if (s.id == id)
					return s;
		return null;
	}

	// ---- devices and sessions

	/** The device of a DeviceId (activation code), or null. */
	public Device deviceById(String id) {
		return id == null ? null : devices.get(id.trim());
	}

	/** The device of a local registration code, or null. */
	public Device deviceByCode(String code) {
		for (Device d : devices.values())
			if (d.code.equals(code))
				return d;
		return null;
	}

	/** The device by DeviceId or, failing that, by registration code; null if unknown. */
	public Device device(String idOrCode) {
		Device d = deviceById(idOrCode);
		return d != null ? d : deviceByCode(idOrCode);
	}

	/** The device of an open session, or null. */
	public Device deviceBySession(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId.trim());
	}

	/** The account behind an open session, or null. */
	public Account userBySession(String sessionId) {
		Device d = deviceBySession(sessionId);
		return d == null ? null : userById(d.userId);
	}

	/** Registers a device for a local code with a new unique DeviceId. */
	public Device newDevice(String code) {
		Device d = new Device(newDeviceCode(), code);
		d.type = code.toLowerCase().startsWith("tuner") ? 40 : 0;
		devices.put(d.id, d);
		return d;
	}

	/** Mints an unused DeviceId (activation code). */
	public String newDeviceCode() {
		return "CD" + (nextDevice++);
	}

	/** Opens a new session for the device (the old one ends), returns its id. */
	public String newSession(Device d) {
		sessions.remove(d.sessionId);
		d.sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(d.sessionId, d);
		return d.sessionId;
	}

	/** Ends a session; false if it was not open. */
	public boolean endSession(String sessionId) {
		Device d = sessions.remove(sessionId);
		if (d == null)
			return false;
		d.sessionId = "";
		return true;
	}

	/** The user's devices. */
	public List<Device> devicesOf(String userId) {
		List<Device> l = new ArrayList<Device>();
		for (Device d : devices.values())
			if (userId.length() > 0 && d.userId.equals(userId))
				l.add(d);
		return l;
	}

	// ---- catalog

	/** The catalog item with this id, or null. */
	public Item item(int id) {
		return catalog.get(id);
	}

	/** The catalog item of a numeric id text, or null. */
	public Item item(String id) {
		try {
			return catalog.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** All items of a kind ('C', 'H', 'P', 'T') in file order. */
	public List<Item> items(char kind) {
		List<Item> l = new ArrayList<Item>();
		for (Item i : catalog.values())
			if (i.kind == kind)
				l.add(i);
		return l;
	}

	/** All titles (content items). */
	public List<Item> content() {
		return items('T');
	}

	/** An absolute URL for a media/file path relative to the server base. */
	public static String url(String path) {
		return path.isEmpty() || path.contains("://") ? path : WebStubServer.baseUrl() + path;
	}

	// ---- NavItems writer

	/** Writes a list: <listTag Length=total IsValid="true" Message=""> + one NavItems per item of the page. */
	public static void navItems(Xml x, String listTag, List<Item> all, int page, int pageSize) {
		navItems(x, listTag, all, page, pageSize, null);
	}

	/** As navItems, with the user's resume position, viewing and purchase state on titles (user may be null). */
	public static void navItems(Xml x, String listTag, List<Item> all, int page, int pageSize, Account user) {
		x.start(listTag).attr("Length", all.size()).attr("IsValid", "true").attr("Message", "");
		for (Item it : page(all, page, pageSize))
			navItem(x, it, user);
		x.end();
	}

	/** The items of a 1-based page (pageSize <= 0 or page <= 0: all). */
	public static <T> List<T> page(List<T> all, int page, int pageSize) {
		if (pageSize <= 0 || page <= 0)
			return all;
		int from = (int) Math.min(all.size(), (long) (page - 1) * pageSize);
		return all.subList(from, (int) Math.min(all.size(), (long) from + pageSize));
	}

	/** Writes more child elements of a title for a user (its pay state, see Commerce). */
	public interface Extras {
		void write(Xml x, Item it, Account user);
	}

	public static Extras extras;

	/** Writes one NavItems element of an item as the app's generic item parser reads it. */
	public static void navItem(Xml x, Item it, Account user) {
		x.start("NavItems");
		x.el("Id", it.id).el("Name", it.name).el("Description", it.description);
		if (it.imageId > 0)
			x.el("ImageId", it.imageId);
		x.el("Lang", it.lang);
		if (it.kind == 'C')
			x.el("NavItemType", "category").el("Type", it.children('C').isEmpty() ? 0 : 1).el("Children", it.children('C').size());
		else
			x.el("Type", it.type).el("SubType", it.subType).el("Cost", it.paid() ? 2 : 1);
		if (it.adult)
			x.el("Explicit", 4).el("RatingSymbol", 14);
		if (it.kind == 'T') {
			if (it.duration > 0)
				x.el("Duration", String.format("%d:%02d", it.duration / 60, it.duration % 60));
			if (it.paid())
				x.el("MediaId", it.id);
			else if (!it.sourcesOnly)
				x.el("Media", url(it.media));
			x.el("TranscodeStatus", 0).el("ContentSourceId", it.id).el("CanShare", 1);
			if (user != null) {
				Integer pos = user.positions.get(it.id);
				x.el("Position", pos == null ? 0 : pos);
				x.el("Status", user.watched.contains(it.id) ? 1 : pos != null && pos > 0 ? 0 : -1);
				if (it.paid() && user.purchased.contains(it.id))
					x.el("PayPurchased", "true");
				if (extras != null)
					extras.write(x, it, user);
			}
		}
		x.end();
	}
}

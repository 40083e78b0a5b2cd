/*
 * Stand-in for the app's own XML web service: the TV guide (Guide.asmx, the Cloud.asmx TV services,
 * recordings and cloud lists, Navigation.asmx GetLiveChannelsForUser) and the portal pages (Feed.asmx),
 * made from stubs/data/guide.txt with each user's line-ups and recordings in memory. The schedule is
 * dated relative to today. Written from the app's callers.
 */
package webstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import webstub.Store.Account;
import webstub.Store.Item;

public final class Guide {
	private Guide() {
	}

	/** One programme of a channel's schedule. */
	static final class Slot {
		int channel, template;
		long from, to;
		String title, descr;

		String guid() {
			return channel + "_" + from;
		}
	}

	/** A user's recording (kind 6) or watch-later entry (kind 9) of a programme. */
	static final class Rec {
		String id, name, descr;
		Slot slot;
		int kind;
		long stopped;

		int status(long now) {
			if (kind == 9)
				return now < slot.to ? 9 : 10;
			return now < slot.from ? 6 : now < end() ? 7 : 8;
		}

		long end() {
			return stopped > 0 ? stopped : slot.to;
		}
	}

	/** A TV service line-up the user chose, with the channels picked. */
	static final class Lineup {
		String service, culture, locale;
		final Set<Integer> channels = new LinkedHashSet<Integer>();
	}

	static final class User {
		final List<Lineup> lineups = new ArrayList<Lineup>();
		final List<Rec> recs = new ArrayList<Rec>();
		String lastLocale = "";
	}

	private static final Map<Account, User> USERS = new WeakHashMap<Account, User>();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE", Locale.US);
	private static List<String[]> sData;
	private static File sFile;
	private static int sNextRec = 1;

	static void registerAll() {
		WebStubServer.register("Navigation", "GetLiveChannelsForUser", Guide::liveChannels);
		WebStubServer.register("Guide", "GetScheduleListNow", Guide::scheduleNow);
		WebStubServer.register("Guide", "GetScheduleList", Guide::scheduleList);
		WebStubServer.register("Guide", "GetScheduleDays", Guide::scheduleDays);
		WebStubServer.register("Guide", "GetScheduleProgramDetailsImagesForService", Guide::images);
		WebStubServer.register("Cloud", "GetUserTVServiceList", Guide::userServices);
		WebStubServer.register("Cloud", "GetTVServiceList", Guide::services);
		WebStubServer.register("Cloud", "DeleteTVServiceForUser", Guide::deleteService);
		WebStubServer.register("Cloud", "LoadTVServiceChoicesForUser", Guide::choices);
		WebStubServer.register("Cloud", "UpdateUserTVServiceListWithChannels", Guide::updateService);
		WebStubServer.register("Cloud", "ScheduleRecordingWithNameForTimeZone", Guide::schedule);
		WebStubServer.register("Cloud", "ScheduleRecordingForTimeZone", Guide::schedule);
		WebStubServer.register("Cloud", "DeleteRecording", r -> recordingOp(r, "DeleteRecordingSerilizer", false));
		WebStubServer.register("Cloud", "StopRecording", r -> recordingOp(r, "StopRecordingSerilizer", true));
		WebStubServer.register("Cloud", "GetCloudContent", r -> cloud(r, 'T'));
		WebStubServer.register("Cloud", "GetCloudPrograms", r -> cloud(r, 'P'));
		WebStubServer.register("Cloud", "GetCloudChannels", r -> cloud(r, 'H'));
		WebStubServer.register("Feed", "GetPortalContentPage", Guide::portalPage);
	}

	// ---- data

	private static synchronized List<String[]> rows(Req r, String kind) {
		File f = new File(r.server.dataDir(), "guide.txt");
		if (sData == null || !f.equals(sFile)) {
			sData = new ArrayList<String[]>();
			sFile = f;
			try {
				for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
					if (!line.isBlank() && !line.startsWith("#"))
						sData.add(line.split("\\|", -1));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		List<String[]> l = new ArrayList<String[]>();
		for (String[] row : sData)
			if (row[0].equals(kind))
				l.add(row);
		return l;
	}

	private static String[] row(Req r, String kind, String id) {
		for (String[] row : rows(r, kind))
			if (row[1].equals(id.trim()))
				return row;
		return null;
	}

	/** The catalog program a channel plays, or null. */
	private static Item program(Req r, int channel) {
		String[] c = row(r, "C", Integer.toString(channel));
		return c == null ? null : Store.get().item(c[2]);
	}

	/** The newest title of a program (what its live channel / recordings play), or null. */
	private static Item title(Item program) {
		List<Item> l = program == null ? new ArrayList<Item>() : program.children('T');
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** What a live program's channel and recordings play (its newest title); null if no guide channel plays it. */
	static Item liveTitle(Req r, Item program) {
		return program != null && channel(r, "", Integer.toString(program.id)) >= 0 ? title(program) : null;
	}

	static synchronized User state(Account a) {
		User u = USERS.get(a);
		if (u == null)
			USERS.put(a, u = new User());
		return u;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static ZoneId zone() {
		return ZoneId.systemDefault();
	}

	private static LocalDate date(long epoch) {
		return Instant.ofEpochSecond(epoch).atZone(zone()).toLocalDate();
	}

	private static long start(LocalDate d) {
		return d.atStartOfDay(zone()).toEpochSecond();
	}

	private static long number(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---- schedule

	/** The programmes of a channel on a day: its templates repeated from midnight, one further on each day. */
	private static List<Slot> day(Req r, int channel, LocalDate d) {
		List<String[]> t = new ArrayList<String[]>();
		for (String[] g : rows(r, "G"))
			if (g[1].equals(Integer.toString(channel)))
				t.add(g);
		List<Slot> l = new ArrayList<Slot>();
		long from = start(d), end = start(d.plusDays(1));
		for (int i = (int) Math.floorMod(d.toEpochDay(), (long) Math.max(1, t.size())); !t.isEmpty() && from < end; i++) {
			String[] g = t.get(i % t.size());
			Slot s = new Slot();
			s.channel = channel;
			s.template = i % t.size();
			s.from = from;
			s.to = Math.min(end, from + 60 * Long.parseLong(g[2]));
			s.title = g[3];
			s.descr = g[4];
			l.add(s);
			from = s.to;
		}
		return l;
	}

	/** The programmes of a channel overlapping [from, to] (at most 7 days back and 14 ahead). */
	private static List<Slot> slots(Req r, int channel, long from, long to) {
		List<Slot> l = new ArrayList<Slot>();
		LocalDate today = date(now());
		for (LocalDate d = date(Math.max(from, start(today.minusDays(7)))); !d.isAfter(date(Math.min(to, start(today.plusDays(14))))); d = d.plusDays(1))
			for (Slot s : day(r, channel, d))
				if (s.from <= to && s.to > from)
					l.add(s);
		return l;
	}

	/** The programme of a schedule id ("channel_fromEpoch"), or null. */
	private static Slot slot(Req r, String guid) {
		String[] p = guid.trim().split("_");
		if (p.length != 2)
			return null;
		long from = number(p[1], -1);
		for (Slot s : day(r, (int) number(p[0], -1), date(from)))
			if (s.from == from)
				return s;
		return null;
	}

	/** The guide channel of a TVServiceChannelId or, failing that, of a channel's program id; -1 if none. */
	private static int channel(Req r, String tvChannel, String programId) {
		if (row(r, "C", tvChannel) != null)
			return Integer.parseInt(tvChannel.trim());
		for (String[] c : rows(r, "C"))
			if (c[2].equals(programId.trim()))
				return Integer.parseInt(c[1]);
		return -1;
	}

	/** The user's channels (over all line-ups), in line-up order. */
	private static List<Integer> channels(User u) {
		Set<Integer> s = new LinkedHashSet<Integer>();
		for (Lineup l : u.lineups)
			s.addAll(l.channels);
		return new ArrayList<Integer>(s);
	}

	private static String locale(User u, int channel) {
		for (Lineup l : u == null ? new ArrayList<Lineup>() : u.lineups)
			if (l.channels.contains(channel))
				return l.locale;
		return "";
	}

	/** Writes one schedule entry. */
	private static void entry(Xml x, Req r, String id, Slot s, int status, User u, boolean recording) {
		Item p = program(r, s.channel), t = title(p);
		int content = t == null ? 0 : t.id;
		long now = now();
		x.start("NavItems").el("Id", id).el("Name", s.title).el("Description", s.descr);
		if (recording && p != null && p.imageId > 0) // guide rows fetch theirs from the EPG images
			x.el("ImageId", p.imageId);
		x.el("EPGProgramId", "EP" + s.channel + "-" + s.template).el("ParentId", recording ? content : p == null ? 0 : p.id)
				.el("ScheduleProgramId", p == null ? 0 : p.id).el("ScheduleContentId", content).el("ScheduleStatus", status)
				.el("FromTime", TIME.format(Instant.ofEpochSecond(s.from).atZone(zone())))
				.el("ToTime", TIME.format(Instant.ofEpochSecond(s.to).atZone(zone())))
				.el("Times", TIME.format(Instant.ofEpochSecond(s.from).atZone(zone())) + " - " + TIME.format(Instant.ofEpochSecond(s.to).atZone(zone())))
				.el("FromTimeEpoch", s.from).el("ToTimeEpoch", s.to).el("Day", DAY.format(date(s.from))).el("DayEpoch", start(date(s.from)))
				.el("IsNow", s.from <= now && now < s.to).el("InFuture", s.from > now).el("NeedsUpdate", false)
				.el("Lang", p == null ? "" : p.lang).el("TVServiceChannelId", s.channel).el("TVServiceLocale", locale(u, s.channel)).end();
	}

	/** The user's entry for a programme shown in the guide: scheduled (6), recording now (7) or watch later (9), else 1. */
	private static int guideStatus(User u, Slot s, long now) {
		for (Rec rec : u == null ? new ArrayList<Rec>() : u.recs) {
			int st = rec.status(now);
			if (rec.slot.guid().equals(s.guid()) && (st == 6 || st == 7 || st == 9))
				return st;
		}
		return 1;
	}

	private static String liveChannels(Req r) {
		Account a = Catalog.user(r);
		List<Integer> l = a == null ? new ArrayList<Integer>() : channels(state(a));
		if (r.getInt("order", 2) == 1)
			l.sort(Comparator.comparing((Integer c) -> row(r, "C", c.toString())[4].toLowerCase()));
		else if (a != null)
			l.sort(Comparator.comparing((Integer c) -> -Lists.lastViewed(a, program(r, c))));
		Xml x = new Xml().start("ProgramItemList").attr("Length", l.size()).attr("IsValid", a != null).attr("Message", a == null ? "Unknown user" : "");
		for (int c : Store.page(l, r.getInt("page", 0), r.getInt("pageSize", 0))) {
			Item p = program(r, c);
			x.start("NavItems").el("Id", p == null ? 0 : p.id).el("Name", row(r, "C", Integer.toString(c))[4])
					.el("Description", p == null ? "" : p.description).el("ImageId", p == null ? 0 : p.imageId)
					.el("Type", p == null ? 7 : p.type).el("Lang", p == null ? "" : p.lang).el("TVServiceChannelId", c).end();
		}
		return x.toString();
	}

	private static String scheduleNow(Req r) {
		Account a = Catalog.user(r);
		User u = a == null ? null : state(a);
		int c = channel(r, r.get("TVServiceChannelId"), r.get("programId"));
		long now = now();
		List<Slot> l = c < 0 ? new ArrayList<Slot>() : slots(r, c, now, now);
		Xml x = new Xml().start("ScheduleItemList").attr("Length", l.size()).attr("IsValid", c >= 0).attr("Message", c < 0 ? "Unknown channel" : "");
		for (Slot s : l)
			entry(x, r, s.guid(), s, guideStatus(u, s, now), u, false);
		return x.toString();
	}

	/** The request's time window: fromDate..toDate, else fromTime to the end of its day, else today. */
	private static long[] window(Req r) {
		long now = now(), from = number(r.get("fromDate"), Long.MIN_VALUE), to = number(r.get("toDate"), Long.MIN_VALUE);
		if (from != Long.MIN_VALUE && to != Long.MIN_VALUE)
			return new long[] { from, to };
		long t = number(r.get("fromTime"), now);
		return new long[] { t, start(date(t).plusDays(1)) - 1 };
	}

	private static String scheduleList(Req r) {
		Account a = Catalog.user(r);
		User u = a == null ? null : state(a);
		int status = r.getInt("status", 1);
		long now = now();
		long[] w = window(r);
		Xml x = new Xml();
		if (status == 1) {
			List<Integer> chans = new ArrayList<Integer>();
			int c = channel(r, r.get("TVServiceChannelId"), r.get("programId"));
			if (c >= 0)
				chans.add(c);
			else if (u != null && r.getInt("programId", 0) == 0)
				chans.addAll(channels(u));
			List<Slot> l = new ArrayList<Slot>();
			for (int ch : chans)
				l.addAll(slots(r, ch, w[0], w[1]));
			l.sort(Comparator.comparingLong((Slot s) -> s.from));
			x.start("ScheduleItemList").attr("Length", l.size()).attr("IsValid", true).attr("Message", "");
			for (Slot s : Store.page(l, r.getInt("page", 0), r.getInt("pageSize", 0)))
				entry(x, r, s.guid(), s, guideStatus(u, s, now), u, false);
			return x.toString();
		}
		if (u == null)
			return x.start("ScheduleItemList").attr("Length", 0).attr("IsValid", false).attr("Message", "Unknown user").toString();
		List<Rec> l = recs(u, status, w[0], w[1]);
		x.start("ScheduleItemList").attr("Length", l.size()).attr("IsValid", true).attr("Message", "");
		for (Rec rec : Store.page(l, r.getInt("page", 0), r.getInt("pageSize", 0))) {
			Slot s = new Slot();
			s.channel = rec.slot.channel;
			s.template = rec.slot.template;
			s.from = rec.slot.from;
			s.to = rec.end();
			s.title = rec.name;
			s.descr = rec.descr;
			entry(x, r, rec.id, s, status, u, true);
		}
		return x.toString();
	}

	/** The user's entries of a status overlapping [from, to], by start time. */
	private static List<Rec> recs(User u, int status, long from, long to) {
		List<Rec> l = new ArrayList<Rec>();
		long now = now();
		for (Rec rec : u.recs)
			if (rec.status(now) == status && rec.slot.from <= to && rec.end() >= from)
				l.add(rec);
		l.sort(Comparator.comparingLong((Rec rec) -> rec.slot.from));
		return l;
	}

	private static String scheduleDays(Req r) {
		Account a = Catalog.user(r);
		long now = now(), from = number(r.get("fromTime"), now), to = number(r.get("toTime"), now + 14 * 86400L);
		List<Long> days = new ArrayList<Long>();
		for (Rec rec : a == null ? new ArrayList<Rec>() : recs(state(a), r.getInt("status", 8), from, to))
			if (!days.contains(start(date(rec.slot.from))))
				days.add(start(date(rec.slot.from)));
		days.sort(r.getInt("sortDirection", 0) == 1 ? Comparator.reverseOrder() : Comparator.naturalOrder());
		Xml x = new Xml().start("ScheduleDaysList").attr("Length", days.size()).attr("IsValid", a != null).attr("Message", a == null ? "Unknown user" : "");
		for (long d : Store.page(days, r.getInt("page", 0), r.getInt("pageSize", 0)))
			x.start("NavItems").el("Id", d).el("Name", DAY.format(date(d))).end();
		return x.toString();
	}

	private static String images(Req r) {
		Item p = program(r, (int) number(r.get("tvServiceChannelId"), -1));
		boolean has = p != null && p.imageId > 0;
		Xml x = new Xml().start("EPGProgramDetailsImagesResult").attr("Length", has ? 1 : 0).attr("IsValid", true);
		if (has)
			x.start("EPGImage").el("Id", 1).el("PictureId", p.imageId)
					.el("ImageUrl", Store.url(Store.get().setting("ContentPath") + p.imageId + "_640.png")).el("ProgramTitle", p.name)
					.el("EPGImageId", r.get("EPGId")).el("Relevancy", true).end();
		return x.toString();
	}

	// ---- TV services

	private static void service(Xml x, String[] s, String culture, String locale) {
		x.start("NavItems").el("Id", s[1]).el("Name", s[2]).el("Lang", culture).el("TVServiceLocale", locale).end();
	}

	private static String userServices(Req r) {
		Account a = Catalog.user(r);
		List<Lineup> l = a == null ? new ArrayList<Lineup>() : state(a).lineups;
		Xml x = new Xml().start("UserTVServiceList").attr("Length", l.size()).attr("IsValid", a != null).attr("Message", a == null ? "Unknown user" : "");
		for (Lineup lu : l)
			service(x, row(r, "S", lu.service), lu.culture, lu.locale);
		return x.toString();
	}

	private static String services(Req r) {
		String country = r.get("country").trim(), culture = r.get("culture").trim(), zip = r.get("zipCode").trim();
		Account a = Catalog.user(r);
		if (a != null)
			state(a).lastLocale = country + "^" + zip;
		List<String[]> l = new ArrayList<String[]>();
		for (String[] s : rows(r, "S"))
			if (s[3].equalsIgnoreCase(country) && (culture.isEmpty() || ("," + s[4] + ",").contains("," + culture + ",")) && zip.startsWith(s[5]))
				l.add(s);
		Xml x = new Xml().start("TVServiceList").attr("Length", l.size()).attr("IsValid", true).attr("Message", "");
		for (String[] s : l)
			service(x, s, culture, country + "^" + zip);
		return x.toString();
	}

	private static Lineup lineup(User u, String service) {
		for (Lineup l : u.lineups)
			if (l.service.equals(service.trim()))
				return l;
		return null;
	}

	private static String deleteService(Req r) {
		Account a = Catalog.user(r);
		Lineup l = a == null ? null : lineup(state(a), r.get("serviceId"));
		if (l == null)
			return Part1.error("DeleteUserTVService", a == null ? "Unknown user" : "This TV service is not in your list");
		state(a).lineups.remove(l);
		return Part1.error("DeleteUserTVService", null);
	}

	private static String choices(Req r) {
		Account a = Catalog.user(r);
		String[] s = row(r, "S", r.get("serviceId"));
		if (a == null || s == null)
			return new Xml().start("LoadTVServiceChoices").attr("Length", 0).attr("IsValid", false)
					.attr("Message", a == null ? "Unknown user" : "Unknown TV service").toString();
		Lineup mine = lineup(state(a), s[1]);
		String[] chans = s[6].split(",");
		Xml x = new Xml().start("LoadTVServiceChoices").attr("Length", chans.length).attr("IsValid", true).attr("Message", "");
		for (String c : chans) {
			String[] row = row(r, "C", c);
			Item p = program(r, Integer.parseInt(c));
			x.start("NavItems").el("Id", c).el("Name", row[3] + " " + row[4]).el("ImageId", p == null ? 0 : p.imageId)
					.el("IsSelected", mine == null || mine.channels.contains(Integer.valueOf(c))).el("Reference", s[1] + "^" + c).end();
		}
		return x.toString();
	}

	private static String updateService(Req r) {
		Account a = Catalog.user(r);
		String[] s = row(r, "S", r.get("serviceId"));
		if (a == null || s == null)
			return Part1.error("UpdateUserTVService", a == null ? "Unknown user" : "Unknown TV service");
		User u = state(a);
		Lineup l = new Lineup();
		l.service = s[1];
		l.culture = r.get("locale");
		l.locale = u.lastLocale.startsWith(s[3] + "^") ? u.lastLocale : s[3] + "^";
		for (String ref : r.getAll("channels")) {
			String[] p = ref.split("\\^");
			if (p.length == 2 && p[0].equals(s[1]) && ("," + s[6] + ",").contains("," + p[1] + ","))
				l.channels.add(Integer.valueOf(p[1]));
			else if (!ref.isEmpty())
				return Part1.error("UpdateUserTVService", "Unknown channel " + ref);
		}
		int at = u.lineups.size();
		for (Lineup old : new ArrayList<Lineup>(u.lineups))
			if (old.service.equals(r.get("oldServiceId").trim()) || old.service.equals(l.service)) {
				at = Math.min(at, u.lineups.indexOf(old));
				u.lineups.remove(old);
			}
		u.lineups.add(Math.min(at, u.lineups.size()), l);
		return Part1.error("UpdateUserTVService", null);
	}

	// ---- recordings

	private static Rec rec(User u, String id) {
		for (Rec rec : u.recs)
			if (rec.id.equals(id.trim()))
				return rec;
		return null;
	}

	private static String scheduled(String message, Rec rec, int status, boolean already) {
		Xml x = new Xml().start("ScheduleRecordingSerilizer").attr("IsValid", rec != null).attr("Message", message);
		if (rec != null)
			x.attr("Id", rec.id).attr("RecordingStatus", status).attr("RecordingStarted", status == 7).attr("ShouldRecordNow", status == 7)
					.attr("AlreadyScheduled", already).attr("NeedsTuner", false);
		return x.toString();
	}

	private static String schedule(Req r) {
		Account a = Catalog.user(r);
		if (a == null)
			return scheduled("Sign in to record", null, 0, false);
		User u = state(a);
		Rec from = rec(u, r.get("parentId"));
		Slot s = from != null ? from.slot : slot(r, r.get("parentId"));
		int kind = r.getInt("status", 6);
		long now = now();
		if (s == null)
			return scheduled("Unknown programme", null, 0, false);
		if (kind != 6 && kind != 9)
			return scheduled("Unknown recording status " + r.get("status"), null, 0, false);
		if (s.to <= now)
			return scheduled("This programme has already ended", null, 0, false);
		for (Rec rec : u.recs)
			if (rec.kind == kind && rec.slot.guid().equals(s.guid()))
				return scheduled(kind == 6 ? "Already scheduled to record" : "Already in your watch-later list", rec, rec.status(now), true);
		Rec rec = new Rec();
		rec.id = "r" + sNextRec++;
		rec.slot = s;
		rec.kind = kind;
		rec.name = r.get("name").isEmpty() ? s.title : r.get("name");
		rec.descr = r.has("descr") ? r.get("descr") : s.descr;
		u.recs.add(rec);
		int st = rec.status(now);
		return scheduled(st == 7 ? "Recording started" : kind == 6 ? "Recording scheduled" : "Added to watch later", rec, st, false);
	}

	/** Deletes (stop=false) or stops an entry given by its id or by the programme's schedule id. */
	private static String recordingOp(Req r, String tag, boolean stop) {
		Account a = Catalog.user(r);
		if (a == null)
			return Part1.error(tag, "Unknown user");
		User u = state(a);
		long now = now();
		Rec rec = rec(u, r.get("id"));
		for (int i = 0; rec == null && i < u.recs.size(); i++)
			if (u.recs.get(i).slot.guid().equals(r.get("id").trim()) && (!stop || u.recs.get(i).status(now) == 7))
				rec = u.recs.get(i);
		if (rec == null)
			return Part1.error(tag, "Unknown recording");
		if (stop) {
			if (rec.status(now) != 7)
				return Part1.error(tag, "This programme is not being recorded");
			rec.stopped = now;
		} else
			u.recs.remove(rec);
		return Part1.error(tag, null);
	}

	/** Recorded programmes (status 8) of the user as titles, their programs or their channels. */
	private static String cloud(Req r, char kind) {
		Account a = Catalog.user(r);
		String tag = kind == 'T' ? "ContentItemList" : kind == 'P' ? "ProgramItemList" : "ChannelItemList";
		if (a == null)
			return new Xml().start(tag).attr("Length", 0).attr("IsValid", false).attr("Message", "Unknown user").toString();
		List<Rec> recs = recs(state(a), 8, Long.MIN_VALUE, Long.MAX_VALUE);
		Xml x = new Xml();
		if (kind == 'T') {
			x.start(tag).attr("Length", recs.size()).attr("IsValid", true).attr("Message", "");
			for (Rec rec : Store.page(recs, r.getInt("page", 0), r.getInt("pageSize", 0))) {
				Item p = program(r, rec.slot.channel), t = title(p);
				x.start("NavItems").el("Id", t == null ? 0 : t.id).el("Name", rec.name).el("Description", rec.descr)
						.el("LastUpdate", DateTimeFormatter.ofPattern("MM/dd/yyyy").format(date(rec.slot.from)))
						.el("Duration", (rec.end() - rec.slot.from) / 60 + " min").el("ImageId", p == null ? 0 : p.imageId)
						.el("Type", t == null ? 7 : t.type).el("SubType", t == null ? 0 : t.subType)
						.el("Media", t == null ? "" : Store.url(t.media)).el("TranscodeStatus", 0).end();
			}
			return x.toString();
		}
		List<Item> l = new ArrayList<Item>();
		for (Rec rec : recs) {
			Item p = program(r, rec.slot.channel);
			for (Item i : p == null ? new ArrayList<Item>() : kind == 'P' ? List.of(p) : parents(p, 'H'))
				if (!l.contains(i))
					l.add(i);
		}
		Store.navItems(x, tag, l, r.getInt("page", 0), r.getInt("pageSize", 0), a);
		return x.toString();
	}

	private static List<Item> parents(Item it, char kind) {
		List<Item> l = new ArrayList<Item>();
		for (int id : it.parents) {
			Item p = Store.get().item(id);
			if (p != null && p.kind == kind)
				l.add(p);
		}
		return l;
	}

	private static String portalPage(Req r) {
		String[] page = row(r, "A", r.get("contentId"));
		if (page == null)
			page = row(r, "A", "*");
		return new Xml().start("PortalContentPage").attr("IsValid", page != null).attr("Text", page == null ? "" : page[2]).toString();
	}
}

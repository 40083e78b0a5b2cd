/*
 * Stand-in for the app's own XML web service: commerce (Subscriptions.asmx plans and checkouts,
 * Navigation.asmx GetContentCost), the library and à-la-carte lists of Queue.asmx, and the play-time
 * tracking of Analytics.asmx, with each user's rentals, purchases and à-la-carte subscriptions in
 * memory. Billing answers unpaid: every checkout is refused as a payment not made, unless test code
 * sets Commerce.paid, which then grants what was bought. Written from the app's callers
 * (WEB-SERVICE.md §4.14-4.19, §11, §12).
 */
package webstub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import webstub.Store.Account;
import webstub.Store.Item;
import webstub.Store.Service;

public final class Commerce {
	private Commerce() {
	}

	/** Only test code sets this: then checkouts succeed and grant what was bought. */
	public static boolean paid = false;

	static final String NOT_PAID = "The payment was not made: this server takes no payments.";
	private static final long RENTAL = 48 * 3600 * 1000L, MONTH = 30 * 24 * 3600 * 1000L;

	static final class Rental {
		long rented, start;
		int service;
	}

	/** An à-la-carte subscription to a title (type 4), program (3) or channel (2). */
	static final class Sub {
		int id, type, ref, cost, service;
		long date;
	}

	static final class User {
		final Map<Integer, Rental> rentals = new LinkedHashMap<Integer, Rental>();
		final Map<Integer, long[]> purchases = new LinkedHashMap<Integer, long[]>(); // title -> {date, watched, service}
		final List<Sub> subs = new ArrayList<Sub>();
	}

	/** A tracking session of Analytics.asmx. */
	static final class Track {
		Account user;
		Item title;
		int service, seconds;
	}

	private static final Map<Account, User> USERS = new WeakHashMap<Account, User>();
	private static final Map<String, Track> TRACKS = new HashMap<String, Track>();
	private static final Map<String, String[]> CHECKOUTS = new HashMap<String, String[]>(); // PayPal token -> {user, plan}
	private static int sNext = 1;

	static void registerAll() {
		WebStubServer.register("Navigation", "GetContentCost", Commerce::cost);
		s("GetSubscriptionDescription", r -> {
			String[] p = plan(r.get("subscriptionId"));
			return p == null ? Part1.error("SubscriptionDescription", "Unknown plan") : describe(new Xml(), p).toString();
		});
		s("GetSubscriptionDescriptionListByServiceLevel", r -> plans(r, "level"));
		s("GetSubscriptionDescriptionListByServiceIds", r -> plans(r, "ids"));
		s("GetSubscriptionDescriptionListBySpecialOffer", r -> plans(r, "offer"));
		s("GetPaymentToken", r -> Catalog.user(r) == null ? Part1.error("PaymentClientToken", "Unknown user")
				: new Xml().start("PaymentClientToken").attr("IsValid", true).attr("Message", "").attr("Token", "client-" + Catalog.user(r).id).toString());
		s("GetCheckoutAuthorization", Commerce::paypalStart);
		s("GetCheckoutDetails", Commerce::paypalDetails);
		s("CompleteCheckout", r -> {
			String[] c = CHECKOUTS.get(r.get("token"));
			return checkout(r, "ProcessPayment", c == null ? null : c[1], c == null ? "Unknown checkout" : null, null, "Completed");
		});
		s("CCCheckoutWithToken", r -> checkout(r, "ProcessCreditCardPayment", r.get("subscriptionId"), null, "Amount", null));
		s("PaypalMobileCheckout", r -> checkout(r, "ProcessPaypalMobileCheckout", r.get("subscriptionId"), null, null, null));
		s("SpecialOfferCheckout", r -> checkout(r, "ProcessSpecialOffer", offer(r.get("offerCode")) == null ? null : "200",
				offer(r.get("offerCode")) == null ? "Unknown offer code" : null, null, null));
		s("CompleteRentalCheckout", r -> buy(r, "CompleteContentRental", 1));
		s("CompletePurchaseCheckout", r -> buy(r, "CompleteContentPurchase", 2));
		s("CompleteAlacarteCheckout", r -> buy(r, "CompleteContentSubscription", 4));
		s("WatchRental", Commerce::watchRental);
		s("WatchPurchase", Commerce::watchPurchase);
		s("WatchAlacarte", Commerce::watchAlacarte);
		WebStubServer.register("Queue", "GetPurchasedContent", r -> library(r, 'B'));
		WebStubServer.register("Queue", "GetRentalsCurrentContent", r -> library(r, 'R'));
		WebStubServer.register("Queue", "GetRentalsPastContent", r -> library(r, 'E'));
		WebStubServer.register("Queue", "GetAlacarteContent", r -> library(r, 'T'));
		WebStubServer.register("Queue", "GetAlacartePrograms", r -> library(r, 'P'));
		WebStubServer.register("Queue", "GetAlacarteChannels", r -> library(r, 'H'));
		WebStubServer.register("Analytics", "StartTrackingWithServiceAndCloud", r -> track(r, "StartContentTracking"));
		WebStubServer.register("Analytics", "OneTimeTrackingWithServiceAndCloud", r -> track(r, "OneTimeTrackingWithServiceAndCloudResponse"));
		WebStubServer.register("Analytics", "Track", Commerce::trackTime);
		Store.extras = (x, it, a) -> {
			for (Map.Entry<String, String> e : pay(a, it).entrySet())
				x.el(e.getKey(), e.getValue());
		};
	}

	private static void s(String method, Handler h) {
		WebStubServer.register("Subscriptions", method, h);
	}

	static synchronized User state(Account a) {
		return USERS.computeIfAbsent(a, k -> new User());
	}

	private static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(ms));
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	// ---- rights

	private static boolean expired(Rental r, long now) {
		return r.start > 0 && now >= r.start + RENTAL;
	}

	/** The user's à-la-carte subscription covering a title (itself, its program or the program's channel), or null. */
	private static Sub sub(User u, Item t) {
		for (Sub s : u.subs) {
			if (s.type == 4 && s.ref == t.id || s.type == 3 && t.parents.contains(s.ref))
				return s;
			for (int p : t.parents)
				if (s.type == 2 && Store.get().item(p) != null && Store.get().item(p).parents.contains(s.ref))
					return s;
		}
		return null;
	}

	/** True if the user may watch the paid title now: bought, rented (not expired) or subscribed à la carte. */
	static boolean entitled(Account a, Item t) {
		User u = state(a);
		Rental r = u.rentals.get(t.id);
		return u.purchases.containsKey(t.id) || r != null && !expired(r, System.currentTimeMillis()) || sub(u, t) != null;
	}

	/** Keeps the account's set of playable paid titles (read by the catalog's play calls) in step with the rights. */
	private static void sync(Account a) {
		a.purchased.clear();
		for (Item t : Store.get().content())
			if (t.paid() && entitled(a, t))
				a.purchased.add(t.id);
	}

	/** The user's pay state of a paid title, as the NavItems / QueueContentViewed / ContentCost names. */
	static Map<String, String> pay(Account a, Item t) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (a == null || !t.paid())
			return m;
		User u = state(a);
		long now = System.currentTimeMillis();
		long[] b = u.purchases.get(t.id);
		Rental r = u.rentals.get(t.id);
		Sub s = sub(u, t);
		m.put("PayPurchased", Boolean.toString(b != null));
		if (b != null) {
			m.put("PayPurchasedDate", date(b[0]));
			if (b[1] > 0)
				m.put("PayPurchasedWatched", date(b[1]));
			m.put("PayPerViewServiceId", Long.toString(b[2]));
			m.put("PayPerViewServiceFeeId", "2");
		}
		m.put("PayPerView", Boolean.toString(r != null));
		if (r != null) {
			m.put("PayPerViewDate", date(r.rented));
			m.put("PayPerViewLength", "48 hours");
			if (r.start > 0) {
				m.put("PayPerViewDateStart", date(r.start));
				m.put("PayPerViewDateEnd", date(r.start + RENTAL));
			}
			if (expired(r, now))
				m.put("PayPerViewExpired", date(r.start + RENTAL));
			m.putIfAbsent("PayPerViewServiceId", Integer.toString(r.service));
			m.putIfAbsent("PayPerViewServiceFeeId", "1");
		}
		m.put("PaySubscribed", Boolean.toString(s != null));
		if (s != null) {
			m.put("PaySubscribedDate", date(s.date));
			m.put("PaySubscribedId", Integer.toString(s.id));
			m.put("PaySubscribedStatus", "1");
			m.put("PaySubscribedRenewal", date(s.date + MONTH));
			m.putIfAbsent("PayPerViewServiceId", Integer.toString(s.service));
			m.putIfAbsent("PayPerViewServiceFeeId", Integer.toString(s.cost));
		}
		return m;
	}

	// ---- cost and plans

	private static String cost(Req r) {
		Account a = Catalog.user(r);
		Item t = Store.get().item(r.get("contentId"));
		if (t == null || t.kind != 'T')
			return Part1.error("ContentCost", "Unknown title");
		double p = t.paid() ? Double.parseDouble(t.price) : 0;
		Item program = Store.get().item(t.parents.get(0));
		Xml x = new Xml().start("ContentCostSerializer").attr("InPackage", "").attr("ForStreaming", !t.paid()).attr("ForRent", t.paid())
				.attr("ForPurchase", t.paid()).attr("ForSubscription", t.paid() && program != null);
		if (t.paid())
			x.attr("CostToView", "$" + money(p / 2)).attr("LengthToView", "48 hours").attr("DatesToView", "48 hours from the first play")
					.attr("CostToPurchase", "$" + money(p));
		if (t.paid() && program != null)
			x.attr("ForSubscriptionTo", program.name).attr("ForSubscriptionId", program.id).attr("ForSubscriptionLength", "1 month")
					.attr("ForSubscriptionTypeId", 3).attr("ForSubscriptionReferenceId", program.id).attr("CostToSubscribe", "$" + money(p * 1.25));
		if (a != null) {
			sync(a);
			for (Map.Entry<String, String> e : pay(a, t).entrySet())
				x.attr(e.getKey(), e.getValue());
		}
		return x.toString();
	}

	/** A plan (a "V" line: level, product id = SubscriptionId, name) or the offer plan by SubscriptionId, or null. */
	private static String[] plan(String id) {
		for (String[] v : Store.get().list("V"))
			if (v[2].equals(id.trim()))
				return v;
		return id.trim().equals("201") ? offer("WELCOME") : null;
	}

	private static String fee(String[] plan) {
		switch (Integer.parseInt(plan[1])) {
		case 14: case 12: return "0.00";
		case 5: return "14.99";
		case 8: return "4.99";
		default: return "9.99";
		}
	}

	/** What a checkout of the plan charges: its fee less an offer plan's discount. */
	private static String charge(String[] plan) {
		return money(Double.parseDouble(fee(plan)) * (1 - discount(plan)));
	}

	/** The discount of an offer plan (its fifth field), 0 for a plan. */
	private static double discount(String[] plan) {
		return plan.length > 4 ? Double.parseDouble(plan[4]) : 0;
	}

	/** The plan an offer code unlocks: plan 200 at half price for the first month, under its own id 201; or null. */
	private static String[] offer(String code) {
		String[] p = plan("200");
		return code.trim().equalsIgnoreCase("WELCOME") && p != null ? new String[] { p[0], p[1], "201", p[3], "0.5" } : null;
	}

	private static Xml describe(Xml x, String[] p) {
		double discount = discount(p), fee = Double.parseDouble(fee(p)), fin = fee * (1 - discount);
		return x.start("SubscriptionDescription").attr("IsValid", true).attr("SubscriptionId", p[2]).attr("Description", p[3] + ", billed monthly")
				.attr("OfferName", p[3]).attr("SubscriptionStart", date(System.currentTimeMillis()).substring(0, 10)).attr("SubscriptionEnd", "")
				.attr("CurrencyCode", "USD").attr("FeeStr", money(fin)).attr("PaymentType", "").attr("NotifyUrl", "")
				.attr("OfferDurationType", 1).attr("OfferDuration", 1).attr("FrequencyText", "month").attr("PeriodFrequencyText", "month")
				.attr("TotalPrice", money(fee)).attr("TotalPricePerPeriod", money(fee)).attr("DiscountPrice", money(fin)) // the app reads the discounted price and a fraction
				.attr("DiscountPricePerPeriod", money(fin)).attr("PromotionDiscount", (int) Math.round(discount * 100))
				.attr("Discount", money(discount)).attr("DiscountType", 1).attr("ApplyDiscount", discount > 0)
				.attr("FinalPrice", money(fin)).attr("OfferTypeValue", p[1]).end();
	}

	/** Plans by the app's service-level request (those the user lacks), by product ids, or by offer code. */
	private static String plans(Req r, String by) {
		Account a = Catalog.user(r);
		int[][] levels = { { 1, 2, 6, 4, 5, 7 }, { 8, 9, 11 }, { 9, 11 }, { 14 }, { 12 }, { 3, 17 } };
		int req = r.getInt("serviceLevel", 0);
		List<String[]> l = new ArrayList<String[]>();
		String[] o = by.equals("offer") ? offer(r.get("offerCode")) : null;
		for (String[] v : o != null ? List.<String[]>of(o) : Store.get().list("V")) {
			int level = Integer.parseInt(v[1]);
			boolean ok = by.equals("ids") && ("," + r.get("serviceIds").replace(" ", "") + ",").contains("," + v[2] + ",")
					|| v == o;
			if (by.equals("level")) {
				ok = req < 2 || req > 7;
				for (int lv : req >= 2 && req <= 7 ? levels[req - 2] : new int[0])
					ok |= lv == level;
				ok &= a == null || a.service(level) == null;
			}
			if (ok)
				l.add(v);
		}
		Xml x = new Xml().start("SubscriptionDescriptionList").attr("Length", l.size());
		for (String[] v : l)
			describe(x, v);
		return x.toString();
	}

	// ---- checkouts

	/** Grants a plan's service to the user (paid path only). */
	private static void grant(Account a, String[] plan) {
		Store.get().addService(a, Integer.parseInt(plan[1]));
	}

	/**
	 * A subscription checkout: refused as not paid unless Commerce.paid, then the plan's service is
	 * granted. amountAttr/statusAttr name the success attributes of the answer element, if any.
	 */
	private static String checkout(Req r, String tag, String planId, String error, String amountAttr, String status) {
		Account a = Catalog.user(r);
		String[] p = planId == null ? null : plan(planId);
		String err = a == null ? "Unknown user" : error != null ? error : p == null ? "Unknown plan" : !paid ? NOT_PAID : null;
		Xml x = new Xml().start(tag).attr("IsValid", err == null).attr("Message", err == null ? "" : err);
		if (err != null)
			return x.attr("ErrorCode", 1).toString();
		grant(a, p);
		CHECKOUTS.remove(r.get("token"));
		x.attr("TransactionId", "T" + sNext++);
		if (amountAttr != null)
			x.attr(amountAttr, charge(p));
		if (status != null)
			x.attr("PaymentStatus", status);
		return x.toString();
	}

	private static String paypalStart(Req r) {
		Account a = Catalog.user(r);
		String[] p = plan(r.get("subscriptionId"));
		String err = a == null ? "Unknown user" : p == null ? "Unknown plan" : !paid ? NOT_PAID : null;
		if (err != null)
			return Part1.error("SubscriptionAuthorization", err);
		String token = "EC-" + sNext++;
		CHECKOUTS.put(token, new String[] { a.id, p[2] });
		return new Xml().start("SubscriptionAuthorization").attr("IsValid", true).attr("Message", "").attr("Token", token)
				.attr("ReturnUrl", WebStubServer.baseUrl() + "paypal/return").attr("CancelUrl", WebStubServer.baseUrl() + "paypal/cancel").toString();
	}

	private static String paypalDetails(Req r) {
		String[] c = CHECKOUTS.get(r.get("token"));
		Account a = Catalog.user(r);
		if (c == null || a == null || !c[0].equals(a.id))
			return Part1.error("PaymentAuthorization", "Unknown checkout");
		return new Xml().start("PaymentAuthorization").attr("IsValid", true).attr("Message", "").attr("PayerId", "P-" + a.id)
				.attr("AmountPaid", charge(plan(c[1]))).toString();
	}

	/** Rent (1), buy (2) or subscribe à la carte (4): refused as not paid unless Commerce.paid. */
	private static String buy(Req r, String tag, int what) {
		Account a = Catalog.user(r);
		Item it = Store.get().item(what == 4 ? r.get("referenceId") : r.get("contentId"));
		int type = what == 4 ? r.getInt("costType", 0) : 4;
		Service s = Store.get().serviceById(r.getInt("subscriptionId", -1));
		String err = a == null ? "Unknown user" : it == null || it.kind != (type == 2 ? 'H' : type == 3 ? 'P' : 'T') || type == 4 && !it.paid() ? "Unknown title"
				: !paid ? NOT_PAID : s == null || !a.services.contains(s) || s.level != 12 ? "You need the rent and buy service" : null;
		Xml x = new Xml().start(tag).attr("IsValid", err == null).attr("Message", err == null ? "" : err).attr("ErrorCode", err == null ? 0 : 1);
		if (err != null)
			return x.toString();
		User u = state(a);
		long now = System.currentTimeMillis();
		if (what == 1) {
			Rental rt = new Rental();
			rt.rented = now;
			rt.service = s.id;
			u.rentals.put(it.id, rt);
			x.attr("PayPerViewDate", date(now)).attr("DatesToView", "48 hours from the first play").attr("LengthToView", "48 hours")
					.attr("PayPerViewServiceId", s.id).attr("PayPerViewServiceFeeId", 1);
		} else if (what == 2) {
			u.purchases.put(it.id, new long[] { now, 0, s.id });
			x.attr("PayPurchasedDate", date(now)).attr("PayPerViewServiceId", s.id).attr("PayPerViewServiceFeeId", 2);
		} else {
			Sub sub = new Sub();
			sub.id = sNext++;
			sub.type = type;
			sub.ref = it.id;
			sub.cost = r.getInt("costId", 0);
			sub.service = s.id;
			sub.date = now;
			u.subs.add(sub);
			x.attr("PaySubscriptionDate", date(now)).attr("PaySubscriptionRenewalDate", date(now + MONTH)).attr("PaySubscribedId", sub.id)
					.attr("PaySubscribedServiceId", s.id).attr("PaySubscribedServiceFeeId", sub.cost);
		}
		sync(a);
		return x.toString();
	}

	private static String watchRental(Req r) {
		Account a = Catalog.user(r);
		Rental rt = a == null ? null : state(a).rentals.get(r.getInt("contentId", -1));
		long now = System.currentTimeMillis();
		String err = rt == null ? "You have not rented this title" : expired(rt, now) ? "Your rental has expired" : null;
		if (err != null)
			return new Xml().start("WatchContentRental").attr("IsValid", false).attr("Message", err).attr("ErrorCode", 1).toString();
		if (rt.start == 0)
			rt.start = now;
		return new Xml().start("WatchContentRental").attr("IsValid", true).attr("Message", "").attr("PayPerViewDateStart", date(rt.start))
				.attr("PayPerViewDateEnd", date(rt.start + RENTAL)).attr("ErrorCode", 0).toString();
	}

	private static String watchPurchase(Req r) {
		Account a = Catalog.user(r);
		long[] b = a == null ? null : state(a).purchases.get(r.getInt("contentId", -1));
		if (b == null)
			return new Xml().start("WatchContentPurchase").attr("IsValid", false).attr("Message", "You have not bought this title").attr("ErrorCode", 1).toString();
		if (b[1] == 0)
			b[1] = System.currentTimeMillis();
		return new Xml().start("WatchContentPurchase").attr("IsValid", true).attr("Message", "").attr("PayPurchasedWatched", date(b[1]))
				.attr("ErrorCode", 0).toString();
	}

	private static String watchAlacarte(Req r) {
		Account a = Catalog.user(r);
		for (Sub s : a == null ? new ArrayList<Sub>() : state(a).subs)
			if (s.id == r.getInt("subscriptionId", -1))
				return new Xml().start("WatchContentSubscribed").attr("IsValid", true).attr("Message", "")
						.attr("PaySubscribedRenewal", date(s.date + MONTH)).attr("ErrorCode", 0).toString();
		return new Xml().start("WatchContentSubscribed").attr("IsValid", false).attr("Message", "Unknown subscription").attr("ErrorCode", 1).toString();
	}

	// ---- library and à-la-carte lists

	/** B purchases, R current rentals, E past rentals; T/P/H à-la-carte titles, programs, channels. */
	private static String library(Req r, char which) {
		Account a = Catalog.user(r);
		String tag = which == 'P' ? "ProgramItemList" : which == 'H' ? "ChannelItemList" : "ContentItemList";
		if (a == null)
			return new Xml().start(tag).attr("Length", 0).attr("IsValid", false).attr("Message", "Unknown user").toString();
		sync(a);
		User u = state(a);
		long now = System.currentTimeMillis();
		List<Item> l = new ArrayList<Item>();
		if (which == 'B')
			for (int id : u.purchases.keySet())
				l.add(Store.get().item(id));
		for (Map.Entry<Integer, Rental> e : which == 'R' || which == 'E' ? u.rentals.entrySet() : new HashMap<Integer, Rental>().entrySet())
			if (expired(e.getValue(), now) == (which == 'E'))
				l.add(Store.get().item(e.getKey()));
		for (Sub s : u.subs)
			if (s.type == (which == 'T' ? 4 : which == 'P' ? 3 : which == 'H' ? 2 : 0))
				l.add(Store.get().item(s.ref));
		java.util.Collections.reverse(l);
		Xml x = new Xml();
		Store.navItems(x, tag, l, r.getInt("page", 0), r.getInt("pageSize", 0), a);
		return x.toString();
	}

	// ---- analytics

	/** Live (4, 5, 7) and package (3, 17) service levels: they cover every paid title. */
	static boolean live(int level) {
		return level == 3 || level == 4 || level == 5 || level == 7 || level == 17;
	}

	/** Start (or one-time) tracking: refused for a paid title the user has no right to. */
	private static String track(Req r, String tag) {
		Account a = Catalog.user(r);
		Item t = Store.get().item(r.get("contentId"));
		Service s = Store.get().serviceById(r.getInt("serviceId", -1));
		int level = s == null || a == null || !a.services.contains(s) ? -1 : s.level;
		String err = a == null ? "Unknown user" : t == null || t.kind != 'T' ? "Unknown title"
				: t.paid() && !entitled(a, t) && !live(level) ? "You have no right to watch this title: rent, buy or subscribe to it first" : null;
		if (err != null)
			return Part1.error(tag, err);
		Track tr = new Track();
		tr.user = a;
		tr.title = t;
		tr.service = level;
		tr.seconds = r.getInt("elapsedTime", 0);
		String token = "trk" + sNext++;
		TRACKS.put(token, tr);
		return new Xml().start(tag).attr("IsValid", true).attr("Message", "").attr("Token", tag.startsWith("Start") ? token : "").toString();
	}

	private static String trackTime(Req r) {
		Track tr = TRACKS.get(r.get("token"));
		String err = tr == null ? "Unknown tracking" : tr.title.paid() && !entitled(tr.user, tr.title) && !live(tr.service)
				? "Your right to watch this title has ended" : null;
		if (err != null)
			return Part1.error("TrackContent", err);
		tr.seconds += Math.max(0, r.getInt("total", 0));
		return new Xml().start("TrackContent").attr("IsValid", true).attr("Message", "").attr("NewServiceId", "").attr("NewCloudServiceId", "").toString();
	}
}

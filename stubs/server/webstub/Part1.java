/*
 * Stand-in for the app's own XML web service: registers the calls of part 1 (settings, Device.asmx,
 * Account.asmx here; Navigation.asmx catalog calls in Catalog.java). Answers come from Store's state.
 * Written from the app's callers.
 */
package webstub;

import java.util.ArrayList;
import java.util.List;

import webstub.Store.Account;
import webstub.Store.Device;
import webstub.Store.Service;

public final class Part1 {
	private Part1() {
	}

	public static void registerAll() {
		WebStubServer.register("Navigation", "GetServiceSettingsForSite", Part1::settings);
		WebStubServer.register("Navigation", "GetServiceSettings", Part1::settings);
		WebStubServer.register("Device", "GetNewDeviceCode", r -> new Xml().start("DeviceId").attr("DeviceId", Store.get().newDeviceCode())
				.attr("IsActive", false).attr("IsBasic", false).attr("ServiceIds", "").toString());
		WebStubServer.register("Device", "DeviceSession", Part1::deviceSession);
		WebStubServer.register("Device", "EndSession", r -> error("EndDeviceSession", Store.get().endSession(r.get("sessionId")) ? null : "Unknown session"));
		WebStubServer.register("Device", "PingSession", r -> sessionDevice(r, "PingDeviceSession", d -> d.pings++));
		WebStubServer.register("Device", "UpdateDeviceInternalIp", r -> sessionDevice(r, "DeviceInternalIp", d -> d.internalIp = r.get("internalIp")));
		WebStubServer.register("Device", "RegisterDeviceToken", r -> r.get("token").isEmpty() ? error("RegisterDeviceTokenResult", "No token")
				: sessionDevice(r, "RegisterDeviceTokenResult", d -> {
					d.pushToken = r.get("token");
					d.pushSource = r.get("source");
				}));
		WebStubServer.register("Device", "UpdateDevicePreferences", Part1::updatePreferences);
		WebStubServer.register("Device", "UpdateUserPrivateAccess", Part1::updatePrivateAccess);
		WebStubServer.register("Device", "DeactivateDevice", r -> deactivate(r, false));
		WebStubServer.register("Device", "DeactivateDeviceService", r -> deactivate(r, true));
		WebStubServer.register("Device", "DeviceActiveServices", r -> activeServices(r, false));
		WebStubServer.register("Device", "DeviceCloudUpgradeServices", r -> activeServices(r, true));
		WebStubServer.register("Device", "CanActivateDeviceForServiceLevelAndCode", Part1::canActivate);
		WebStubServer.register("Device", "ActivateDeviceWithCodeWithService", Part1::activate);
		WebStubServer.register("Device", "ConnectDeviceToUser", Part1::connect);
		WebStubServer.register("Device", "GetUserDevices", Part1::userDevices);
		WebStubServer.register("Device", "StartRemoteHost", r -> remoteHost(r, r.get("remoteControl")));
		WebStubServer.register("Device", "EndRemoteHost", r -> remoteHost(r, ""));
		WebStubServer.register("Device", "GetRemoteControlDevices", Part1::remoteDevices);
		WebStubServer.register("Device", "GetOnDemandContent", Part1::onDemandContent);
		WebStubServer.register("Account", "CheckSreenname", Part1::checkScreenName);
		WebStubServer.register("Account", "CreateAccount3", Part1::createAccount);
		WebStubServer.register("Account", "Login", Part1::login);
		WebStubServer.register("Account", "GetPasswordReminder", Part1::passwordReminder);
		WebStubServer.register("Account", "VerifyAccountQuestionAnswer", r -> error("PasswordReminderVerify", checkAnswer(r)));
		WebStubServer.register("Account", "ChangeAccountPassword", Part1::changePassword);
		WebStubServer.register("Account", "ActivateAccount", Part1::activateAccount);
		Catalog.registerAll();
	}

	/** A status element: valid when message is null, else IsValid="false" with the text in Message and Description. */
	static String error(String tag, String message) {
		Xml x = new Xml().start(tag).attr("IsValid", message == null).attr("Message", message == null ? "" : message);
		if (message != null)
			x.attr("Description", message);
		return x.attr("Status", 0).toString();
	}

	private static Device session(Req r) {
		return Store.get().deviceBySession(r.get("sessionId"));
	}

	private interface DeviceChange {
		void apply(Device d);
	}

	/** Applies a change to the device of the session (the deviceCode, if sent, must name that device). */
	private static String sessionDevice(Req r, String tag, DeviceChange change) {
		Device d = session(r);
		if (d == null)
			return error(tag, "Unknown session");
		if (!r.get("deviceCode").isEmpty() && !r.get("deviceCode").equals(d.id) && !r.get("deviceCode").equals(d.code))
			return error(tag, "The device does not match the session");
		change.apply(d);
		return error(tag, null);
	}

	// ---- settings

	private static String settings(Req r) {
		Store st = Store.get();
		Xml x = new Xml().start("ServiceSettings");
		for (String k : st.settings.keySet())
			x.attr(k, k.equals("ContentPath") ? Store.url(st.setting(k)) : st.setting(k));
		String base = WebStubServer.baseUrl();
		return x.attr("ApplicationPath", base).attr("SecureApplicationPath", base).toString();
	}

	// ---- devices

	/** Connects the device to the user; a newly connected device gets the user's basic service. */
	private static void attach(Device d, Account a) {
		if (a.id.equals(d.userId))
			return;
		d.userId = a.id;
		d.remoteControl = "";
		d.services.clear();
		Service basic = a.service(14);
		if (a.activated && basic != null)
			d.services.add(basic);
	}

	private static String deviceSession(Req r) {
		Store st = Store.get();
		String code = r.get("deviceCode");
		if (code.isEmpty())
			return new Xml().start("DeviceId").attr("IsValid", false).attr("Message", "No device code").attr("IsActive", false)
					.attr("IsBasic", false).attr("ServiceIds", "").toString();
		Device d = st.deviceByCode(code);
		if (d == null)
			d = st.newDevice(code);
		if (d.name.isEmpty()) // the session's description; a name given at activation stays
			d.name = r.get("deviceName");
		Account a = st.userById(r.get("user"));
		if (a != null)
			attach(d, a);
		st.newSession(d);
		return deviceXml(new Xml(), d, true).toString();
	}

	/** The DeviceId record of a device (with its services and, if menu, the top categories). */
	static Xml deviceXml(Xml x, Device d, boolean menu) {
		Store st = Store.get();
		Account a = st.userById(d.userId);
		List<Service> services = d.services;
		boolean basic = !d.isActive() && a != null && a.service(14) != null;
		if (basic) {
			services = new ArrayList<Service>();
			services.add(a.service(14));
		}
		StringBuilder ids = new StringBuilder();
		for (Service s : services)
			ids.append(ids.length() > 0 ? "," : "").append(s.id).append('-').append(s.level);
		x.start("DeviceId").attr("IsValid", true).attr("Message", "").attr("Id", d.id.replaceAll("\\D", ""))
				.attr("UserId", d.userId).attr("UserName", a == null ? "" : a.email)
				.attr("FirstName", a == null ? "" : a.firstName).attr("LastName", a == null ? "" : a.lastName)
				.attr("DeviceId", d.id).attr("DeviceName", d.name).attr("TVServiceId", "").attr("RemoteControl", d.remoteControl)
				.attr("SessionId", d.sessionId).attr("Preferences", d.preferences).attr("Language", d.language)
				.attr("NavigationLanguage", d.navigationLanguage).attr("UserMessage", st.userMessage).attr("Version", st.appVersion).attr("VersionCode", st.appVersionCode)
				.attr("AdServer", "").attr("PrivateAccess", a == null ? "" : a.privateAccess)
				.attr("UserProfile", a == null ? "" : "primarylanguage=" + a.language + "^secondarylanguage=" + a.secondLanguage)
				.attr("ServiceIds", ids).attr("ServiceLevel", services.isEmpty() ? 0 : services.get(0).level)
				.attr("ServiceId", services.isEmpty() ? 0 : services.get(0).id)
				.attr("IsActive", d.isActive()).attr("IsBasic", basic);
		services(x, services);
		if (menu)
			for (Store.Item c : Catalog.childCategories(Integer.parseInt(st.setting("DefaultCategoryId"))))
				Store.navItem(x, c, null);
		return x.end();
	}

	private static void services(Xml x, List<Service> services) {
		for (Service s : services)
			x.start("ActiveSubscriptionServices").attr("IsValid", true).attr("Id", s.id).attr("ProductId", s.productId)
					.attr("Name", s.name).attr("OfferTypeValue", s.level).end();
	}

	/** The DeviceActivation document listing services, or its error form. */
	private static String activation(List<Service> services, String error) {
		Xml x = new Xml().start("DeviceActivation").attr("IsValid", error == null).attr("Message", error == null ? "" : error)
				.attr("ErrorCode", error == null ? "" : "0");
		if (services != null)
			services(x, services);
		return x.toString();
	}

	private static String updatePreferences(Req r) {
		Device d = Store.get().device(r.get("deviceCode"));
		if (d == null)
			return error("DevicePreferenceUpdate", "Unknown device");
		if (!r.get("user").isEmpty() && !r.get("user").equals(d.userId))
			return error("DevicePreferenceUpdate", "The device does not belong to this user");
		d.preferences = r.get("preferences");
		if (!r.get("language").isEmpty())
			d.language = r.get("language");
		if (!r.get("navigationLanguage").isEmpty())
			d.navigationLanguage = r.get("navigationLanguage");
		return error("DevicePreferenceUpdate", null);
	}

	private static String updatePrivateAccess(Req r) {
		Account a = Store.get().userById(r.get("user"));
		Device d = Store.get().device(r.get("deviceCode"));
		if (a == null)
			return error("UpdateUserPrivateAccessResult", "Unknown user");
		if (d == null || !a.id.equals(d.userId))
			return error("UpdateUserPrivateAccessResult", "The device does not belong to this user");
		a.privateAccess = r.get("privateAccess");
		return error("UpdateUserPrivateAccessResult", null);
	}

	private static String deactivate(Req r, boolean oneService) {
		Device d = Store.get().device(r.get("deviceCode"));
		if (d == null)
			return error("DeviceDeactivated", "Unknown device");
		if (d.userId.isEmpty() || !d.userId.equals(r.get("user")))
			return error("DeviceDeactivated", "The device does not belong to this user");
		if (!oneService) {
			d.services.clear();
			d.userId = "";
			d.remoteControl = "";
			return error("DeviceDeactivated", null);
		}
		for (Service s : d.services)
			if (s.id == r.getInt("serviceId", -1)) {
				d.services.remove(s);
				return error("DeviceDeactivated", null);
			}
		return error("DeviceDeactivated", "The service is not active on this device");
	}

	private static String activeServices(Req r, boolean cloud) {
		Device s = session(r);
		if (s == null)
			return activation(null, "Unknown session");
		Device d = r.get("deviceCode").isEmpty() ? s : Store.get().device(r.get("deviceCode"));
		if (d == null)
			return activation(null, "Unknown device");
		List<Service> l = new ArrayList<Service>();
		for (Service sv : d.services)
			if (!cloud || family(sv.level) == 8)
				l.add(sv);
		return activation(l, null);
	}

	/** Service level group: 14 basic, 2 plus (1/2/6), 5 live (4/5/7), 3 package (3/17), 8 cloud (8/9/11), 12 rent/buy. */
	static int family(int level) {
		switch (level) {
		case 1: case 2: case 6: return 2;
		case 4: case 5: case 7: return 5;
		case 3: case 17: return 3;
		case 8: case 9: case 11: return 8;
		default: return level;
		}
	}

	private static String canActivate(Req r) {
		if (session(r) == null)
			return activation(null, "Unknown session");
		Account a = Store.get().userById(r.get("user"));
		if (a == null)
			return activation(null, "Unknown user");
		int level = r.getInt("serviceLevel", 0);
		List<Service> l = new ArrayList<Service>();
		for (Service s : a.services)
			if (level <= 0 || family(s.level) == family(level))
				l.add(s);
		return activation(l, null);
	}

	private static String activate(Req r) {
		Store st = Store.get();
		if (session(r) == null)
			return activation(null, "Unknown session");
		Account a = st.userById(r.get("user"));
		if (a == null)
			return activation(null, "Unknown user");
		Device d = st.deviceById(r.get("deviceActivationCode"));
		if (d == null)
			d = st.deviceByCode(r.get("deviceCode"));
		if (d == null)
			return activation(null, "Unknown activation code");
		Service sv = null;
		for (Service s : a.services)
			if (s.id == r.getInt("serviceId", -1))
				sv = s;
		if (sv == null)
			return activation(null, "The service is not available to this user");
		attach(d, a);
		if (!r.get("deviceName").isEmpty())
			d.name = r.get("deviceName");
		if (!d.services.contains(sv))
			d.services.add(sv);
		return activation(d.services, null);
	}

	private static String connect(Req r) {
		Store st = Store.get();
		Account a = st.userById(r.get("user"));
		Device s = session(r);
		Device d = st.device(r.get("deviceActivationCode"));
		String err = s == null ? "Unknown session" : a == null ? "Unknown user" : d == null ? "Unknown device" : null;
		if (err != null)
			return new Xml().start("DeviceId").attr("IsValid", false).attr("Message", err).attr("IsActive", false)
					.attr("IsBasic", false).attr("ServiceIds", "").toString();
		attach(d, a);
		return deviceXml(new Xml(), d, true).toString();
	}

	private static String userDevices(Req r) {
		List<Device> l = new ArrayList<Device>();
		if (session(r) != null)
			for (Device d : Store.get().devicesOf(r.get("user")))
				if ((r.getInt("deviceType", 0) <= 0 || d.type == r.getInt("deviceType", 0)) && (r.getInt("status", 0) <= 0 || d.isActive()))
					l.add(d);
		Xml x = new Xml().start("UserDeviceList").attr("Length", l.size()).attr("IsValid", session(r) != null)
				.attr("Message", session(r) != null ? "" : "Unknown session");
		for (Device d : Store.page(l, r.getInt("page", 1), r.getInt("pageSize", 0)))
			deviceXml(x, d, false);
		return x.toString();
	}

	private static String remoteHost(Req r, String room) {
		Device d = Store.get().device(r.get("deviceCode"));
		if (session(r) == null)
			return error("RemoteHostOps", "Unknown session");
		if (d == null || d.userId.isEmpty() || !d.userId.equals(r.get("user")))
			return error("RemoteHostOps", "The device does not belong to this user");
		if (room.isEmpty() && r.has("remoteControl"))
			return error("RemoteHostOps", "No remote control code");
		d.remoteControl = room;
		return error("RemoteHostOps", null);
	}

	private static String remoteDevices(Req r) {
		List<Device> l = new ArrayList<Device>();
		if (session(r) != null)
			for (Device d : Store.get().devicesOf(r.get("user")))
				if (!d.remoteControl.isEmpty())
					l.add(d);
		Xml x = new Xml().start("RemoteControlDevices").attr("Length", l.size()).attr("IsValid", session(r) != null)
				.attr("Message", session(r) != null ? "" : "Unknown session");
		for (Device d : l)
			deviceXml(x, d, false);
		return x.toString();
	}

	private static String onDemandContent(Req r) {
		for (String[] d : Store.get().list("D"))
			if (d[1].equals(r.get("contentId").trim()))
				return new Xml().start("DeviceContent").attr("IsValid", true).attr("Description", d[2]).toString();
		return error("DeviceContent", "No description for this service");
	}

	// ---- accounts

	private static String checkScreenName(Req r) {
		String n = r.get("screenname").trim();
		return error("ScreennameCheck", n.isEmpty() ? "Enter a screen name" : Store.get().userByName(n) != null ? "The screen name is taken" : null);
	}

	private static String createAccount(Req r) {
		Store st = Store.get();
		String email = r.get("userName").trim(), screen = r.get("screenname").trim();
		Account old = st.userByName(email);
		Account byScreen = screen.isEmpty() ? null : st.userByName(screen);
		String err = !email.contains("@") ? "Enter a valid e-mail address"
				: r.get("password").isEmpty() ? "Enter a password"
				: old != null && !old.password.isEmpty() ? "An account with this e-mail already exists"
				: byScreen != null && byScreen != old && !r.get("validateScreenName").equalsIgnoreCase("false") ? "The screen name is taken" : null;
		if (err != null)
			return error("AccountAuthorization", err);
		Account a = old != null ? old : st.createUser(email);
		a.screenName = screen;
		a.password = r.get("password");
		a.firstName = r.get("firstName");
		a.lastName = r.get("lastName");
		a.question = r.get("passwordQuestion");
		a.answer = r.get("passwordAnswer");
		if (!r.get("primaryLanguage").isEmpty())
			a.language = r.get("primaryLanguage");
		if (!r.get("secondaryLanguage").isEmpty())
			a.secondLanguage = r.get("secondaryLanguage");
		return error("AccountAuthorization", null);
	}

	private static String login(Req r) {
		Account a = Store.get().userByName(r.get("userName").trim());
		String err = a == null ? "Unknown user name" : a.password.isEmpty() || !a.password.equals(r.get("password")) ? "Wrong password" : null;
		if (err != null)
			return error("QuequeAuthorization", err);
		return new Xml().start("QuequeAuthorization").attr("IsValid", true).attr("Message", "").attr("UserId", a.id).toString();
	}

	private static String passwordReminder(Req r) {
		Account a = Store.get().userByName(r.get("userName").trim());
		if (a == null || a.question.isEmpty())
			return error("PasswordReminder", a == null ? "Unknown user" : "No reminder question for this account");
		return new Xml().start("PasswordReminder").attr("IsValid", true).attr("Message", "").attr("Question", a.question).toString();
	}

	/** null when the answer to the user's question is right, else the error text. */
	private static String checkAnswer(Req r) {
		Account a = Store.get().userByName(r.get("userName").trim());
		if (a == null)
			return "Unknown user";
		return a.answer.isEmpty() || !a.answer.trim().equalsIgnoreCase(r.get("answer").trim()) ? "Wrong answer" : null;
	}

	private static String changePassword(Req r) {
		String err = checkAnswer(r);
		if (err == null && r.get("newPassword").isEmpty())
			err = "Enter a new password";
		if (err == null)
			Store.get().userByName(r.get("userName").trim()).password = r.get("newPassword");
		return error("AccountPasswordChange", err);
	}

	private static String activateAccount(Req r) {
		Store st = Store.get();
		String email = r.get("email").trim();
		if (!email.contains("@"))
			return error("ActivateAccountForDeviceResult", "Enter a valid e-mail address");
		Account a = st.userByName(email);
		if (a == null)
			a = st.createUser(email);
		a.activated = true;
		if (a.service(14) == null)
			st.addService(a, 14);
		if (!r.get("lang").isEmpty())
			a.language = r.get("lang");
		return new Xml().start("ActivateAccountForDeviceResult").attr("IsValid", true).attr("UserId", a.id).attr("Message", "")
				.attr("Status", 0).toString();
	}
}

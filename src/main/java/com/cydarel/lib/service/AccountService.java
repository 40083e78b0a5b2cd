/*
 * Wraps the account endpoints of the web service: each public method formats its endpoint template
 * with the arguments, resolves it against the plain or secure application path, gets an XML parser
 * from callService and hands it to a response class. Failures come back as null (or false for the
 * screen-name check), with the reason reported through the handler by callService, and destroy
 * closes the connection after every call. Methods that set mUsePost leave it set, so later calls
 * on the same instance also go out as POST.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.results.AccountPasswordChangeResponse;
import com.cydarel.lib.service.results.ActivateAccountResult;
import com.cydarel.lib.service.results.CreateAccountResponse;
import com.cydarel.lib.service.results.LoginResponse;
import com.cydarel.lib.service.results.PasswordReminderResponse;
import com.cydarel.lib.service.results.PasswordReminderVerify;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.XMLHelper;

import org.xmlpull.v1.XmlPullParser;

public class AccountService extends BaseService {

	/**
	 * Each %s is filled by position through String.format in the matching method, so the argument
	 * order there must follow the query order here.
	 */
	private static String CheckScreenNameUrl = "WebService/Account.asmx/CheckSreenname?screenname=%s&sessionId=%s";
	private static String GetPasswordReminderUrl = "WebService/Account.asmx/GetPasswordReminder?userName=%s&sessionId=%s";
	private static String VerifyAccountQuestionAnswerUrl = "WebService/Account.asmx/VerifyAccountQuestionAnswer?userName=%s&question=%s&answer=%s&sessionId=%s";
	private static String ChangeAccountPasswordUrl = "WebService/Account.asmx/ChangeAccountPassword?userName=%s&question=%s&answer=%s&newPassword=%s&sessionId=%s";
	private static String LoginUrl = "WebService/Account.asmx/Login?userName=%s&password=%s&sessionId=%s";
	private static String CreateAccountUrl = "WebService/Account.asmx/CreateAccount3?firstName=%s&lastName=%s&screenname=%s&userName=%s&password=%s&passwordQuestion=%s&passwordAnswer=%s&newsletter=%s&registrationSource=%s&registrationCode=%s&refferal=%s&rsvpcode=%s&sessionId=%s&primaryLanguage=%s&secondaryLanguage=%s&gender=%s&year=%s&siteId=%s&validateScreenName=%s";
	private static String ActivateAccount = "WebService/Account.asmx/ActivateAccount?email=%s&lang=%s&sessionId=%s";

	public AccountService(Handler handler, Context context) {
		super(handler, context);
	}

	// returns true if the service reports the screenname as valid
	public Boolean CheckSreenname(String sreenname, String sessionId) {
		Boolean oRet = false;

		// Uses the plain application path, while every other call in this class uses the secure
		// one.
		String urlString = String.format(CheckScreenNameUrl,
				HTMLUtils.encode(sreenname), sessionId);
		XmlPullParser p = callService(resolveServiceUrl(urlString));
		if (p != null) {
			try {
				Object oVal = XMLHelper.parseValue(p, "ScreennameCheck",
						"IsValid");

				// A missing IsValid attribute, or any value other than a case-insensitive "true",
				// leaves the result false; parse exceptions are swallowed with the same outcome.
				Boolean oIsAvailable = false;
				if (oVal != null)
					oIsAvailable = oVal.toString().equalsIgnoreCase("true");

				if (oIsAvailable)
					oRet = true;
			} catch (Exception e) {
			}
		}

		// Runs whether or not the call succeeded; destroy skips the disconnect when no call object
		// exists.
		destroy();
		return oRet;
	}

	// null if error occurred
	public PasswordReminderResponse GetPasswordReminder(String userName,
			String sessionId) {
		String url = String.format(GetPasswordReminderUrl,
				HTMLUtils.encode(userName), sessionId);

		// Returns null both when the call fails and when PasswordReminderResponse cannot be built
		// from the reply.
		XmlPullParser p = callService(resolveSecureServiceUrl(url));
		PasswordReminderResponse oResp = null;

		if (p != null) {
			try {
				oResp = new PasswordReminderResponse(p);
			} catch (Exception e) {
			}
		}

		destroy();
		return oResp;
	}

	public PasswordReminderVerify VerifyAccountQuestionAnswer(String userName,
			String question, String answer, String sessionId) {
		Boolean oRet = false;

		String url = String.format(VerifyAccountQuestionAnswerUrl,
				HTMLUtils.encode(userName), HTMLUtils.encode(question),
				HTMLUtils.encode(answer), sessionId);

		XmlPullParser p = callService(resolveSecureServiceUrl(url));
		PasswordReminderVerify oResp = null;
		if (p != null) {
			try {
				oResp = new PasswordReminderVerify(p);
			} catch (Exception e) {
			}
		}
		destroy();
		return oResp;
	}

	public AccountPasswordChangeResponse ChangeAccountPassword(String userName,
			String question, String answer, String newPassword, String sessionId) {
		Boolean oRet = false;

		String url = String.format(ChangeAccountPasswordUrl,
				HTMLUtils.encode(userName), HTMLUtils.encode(question),
				HTMLUtils.encode(answer), HTMLUtils.encode(newPassword),
				sessionId);

		// Must be set before callService, which builds the WebServiceCall from mUsePost; nothing
		// resets the flag afterwards.
		mUsePost = true;
		XmlPullParser p = callService(resolveSecureServiceUrl(url));
		AccountPasswordChangeResponse oResp = null;
		if (p != null) {
			try {
				oResp = new AccountPasswordChangeResponse(p);
			} catch (Exception e) {
			}
		}
		destroy();
		return oResp;
	}

	public LoginResponse Login(String userName, String password, String sessionId) {

		String url = String.format(LoginUrl, HTMLUtils.encode(userName),
				HTMLUtils.encode(password), sessionId);

		// Same POST ordering as in ChangeAccountPassword.
		mUsePost = true;
		XmlPullParser p = callService(resolveSecureServiceUrl(url));
		LoginResponse oResp = null;

		if (p != null) {
			try {
				oResp = new LoginResponse(p);
			} catch (Exception e) {
			}
		}

		destroy();
		return oResp;
	}
	
	public ActivateAccountResult ActivateAccount(String email)
	{
		LibApplication oApp = LibApplication.getInstance();
		
		// Language and session come from the application singleton rather than from parameters;
		// only the email is passed through HTMLUtils.encode.
		String url = String.format(ActivateAccount, 
				HTMLUtils.encode(email), oApp.getUILanguage(), oApp.getSessionId());

		XmlPullParser p = callService(resolveSecureServiceUrl(url));
		ActivateAccountResult oResp = null;

		if (p != null) {
			try {
				// The reply is read under the ActivateAccountForDeviceResult element name.
				oResp = new ActivateAccountResult(p, "ActivateAccountForDeviceResult");
			} catch (Exception e) {
			}
		}
		// Unlike the other methods here, this one never returns null: a failed call or parse
		// yields a result built from the context alone.
		if(oResp==null){
			oResp = new ActivateAccountResult(mContext);
		}

		destroy();
		return oResp;
	}
	
	public CreateAccountResponse CreateAccount(String firstName, String lastName,String sreenname, String userName, String password,
            String passwordQuestion, String passwordAnswer, int newsletter, int registrationSource,
            String registrationCode, String refferal, String rsvpcode, String sessionId)
	{
		LibApplication oApp = LibApplication.getInstance();
		
		// Nineteen placeholders: the int flags newsletter and registrationSource format as decimal
		// text (newsletter 1 becomes newsletter=1), gender and year are always sent as 0, and
		// validateScreenName is always "true".
		String url = String.format(CreateAccountUrl, 
				HTMLUtils.encode(firstName), HTMLUtils.encode(lastName),HTMLUtils.encode(sreenname), 
				HTMLUtils.encode(userName), HTMLUtils.encode(password),
				HTMLUtils.encode(passwordQuestion), HTMLUtils.encode(passwordAnswer),
				newsletter, registrationSource, HTMLUtils.encode(registrationCode),
				HTMLUtils.encode(refferal), HTMLUtils.encode(rsvpcode), sessionId, 
				oApp.getUILanguage(),oApp.getLanguage(),0,0,
				oApp.getSiteId(),"true");

		mUsePost = true;
		XmlPullParser p = callService(resolveSecureServiceUrl(url));
		CreateAccountResponse oResp = null;

		if (p != null) {
			try {
				oResp = new CreateAccountResponse(p);
			} catch (Exception e) {
			}
		}

		destroy();
		return oResp;
	}
}

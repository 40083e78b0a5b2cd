/*
 * Builds query URLs for subscription, checkout, payment and content-cost web service calls, sends
 * each through callService inherited from BaseService, and turns the returned XmlPullParser into a
 * typed result object. Each public method follows the same steps: fill a template with
 * String.format (some arguments passed through HTMLUtils.encode first), resolve it to a full URL,
 * call the service, build the result if a parser came back, call destroy, and return. An exception
 * thrown while building a result is caught and ignored, so most methods return null both when no
 * parser arrives and when parsing fails. The four list methods share parseSubscriptionList, which
 * reports progress, success and failure through inherited report methods.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydarel.app.service.results.CompleteContentAlacarteResult;
import com.cydarel.app.service.results.CompleteContentRentalResult;
import com.cydarel.app.service.results.CompletePurchaseCheckoutResult;
import com.cydarel.app.service.results.CouponCheckoutResponse;
import com.cydarel.app.service.results.PaymentAuthorization;
import com.cydarel.app.service.results.PaymentClientToken;
import com.cydarel.app.service.results.PaypalMobileCheckoutResponse;
import com.cydarel.app.service.results.ProcessCreditCardPayment;
import com.cydarel.app.service.results.ProcessPayment;
import com.cydarel.app.service.results.SubscriptionAuthorization;
import com.cydarel.app.service.results.WatchContentAlacarteResult;
import com.cydarel.app.service.results.WatchContentPurchaseResult;
import com.cydarel.app.service.results.WatchContentRentalResult;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.service.results.SubscriptionDescription;
import com.cydarel.lib.util.HTMLUtils;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CommerceService extends BaseService {
	/**
	 * Log tag, used only by CCCheckoutForSiteAndNonce when building its URL throws.
	 */
	private static final String TAG = "CommerceService";

	/**
	 * Relative service paths whose %s placeholders are filled positionally by String.format, so
	 * the argument order in each caller must match the order of the placeholders here.
	 */
	private static String SubscriptionDescriptionUrl = "WebService/Subscriptions.asmx/GetSubscriptionDescription?user=%s&subscriptionId=%s&sessionId=%s";
	private static String SubscriptionDescriptionListUrl = "WebService/Subscriptions.asmx/GetSubscriptionDescriptionList?user=%s&sessionId=%s";
	private static String SubscriptionDescriptionListByTypeUrl = "WebService/Subscriptions.asmx/GetSubscriptionDescriptionListByServiceLevel?user=%s&sessionId=%s&serviceLevel=%s";
	private static String SubscriptionDescriptionListByServiceIdsUrl = "WebService/Subscriptions.asmx/GetSubscriptionDescriptionListByServiceIds?user=%s&sessionId=%s&serviceIds=%s";
	private static String SubscriptionDescriptionListBySpecialOfferUrl = "WebService/Subscriptions.asmx/GetSubscriptionDescriptionListBySpecialOffer?user=%s&sessionId=%s&offerCode=%s";
	private static String CheckoutAuthorizationUrl = "WebService/Subscriptions.asmx/GetCheckoutAuthorization?user=%s&deviceAuth=%s&subscriptionId=%s&sessionId=%s";
	private static String CheckoutDetailsUrl = "WebService/Subscriptions.asmx/GetCheckoutDetails?user=%s&token=%s&sessionId=%s";
	private static String CompleteCheckoutUrl = "WebService/Subscriptions.asmx/CompleteCheckout?user=%s&token=%s&amount=%s&payerId=%s&subscriptionId=%s&sessionId=%s";
	/**
	 * Nineteen placeholders, matched one to one by the nineteen arguments CCCheckout passes, from
	 * user through currencycode.
	 */
	private static String CCCheckoutUrl = "WebService/Subscriptions.asmx/CCCheckout?user=%s&subscriptionId=%s&sessionId=%s&cardType=%s&cardNumber=%s&cardValidation=%s&month=%s&year=%s&firstName=%s&midName=%s&lastName=%s&suffixName=%s&address1=%s&address2=%s&city=%s&state=%s&zip=%s&countrycode=%s&currencycode=%s";
	/**
	 * Thirty-seven placeholders; CCCheckoutForSiteAndNonce supplies exactly thirty-seven values in
	 * this order, so adding or moving a field here needs the same change in that call, or
	 * String.format throws for a missing argument or fills the wrong parameter.
	 */
	private static String CCCheckoutWithToken = "WebService/Subscriptions.asmx/CCCheckoutWithToken?user=%s&" + // user
			"subscriptionId=%s&" + // subscriptionId
			"sessionId=%s&" + // sessionId
			"cardType=%s&" + // cardType
			"cardNumber=%s&" + // cardNumber
			"cardValidation=%s&" + // cardValidation
			"month=%s&" + // month
			"year=%s&" + // year
			"firstName=%s&" + // firstName
			"midName=%s&" + // midName
			"lastName=%s&" + // lastName
			"suffixName=%s&" + // suffixName
			"address1=%s&" + // address1
			"address2=%s&" + // address2
			"city=%s&" + // city
			"state=%s&" + // state
			"zip=%s&" + // zip
			"countrycode=%s&" + // countrycode
			"currencycode=%s&" + // currencycode
			"promotionId=%s&" + // promotionId
			"token=%s&" + // token
			"paymentGateway=%s&" + // paymentGateway
			"deviceData=%s&" + // deviceData
			"companyShip=%s&" + // companyShip
			"firstNameShip=%s&" + // firstNameShip
			"midNameShip=%s&" + // midNameShip
			"lastNameShip=%s&" + // lastNameShip
			"suffixNameShip=%s&" + // suffixNameShip
			"address1Ship=%s&" + // address1Ship
			"address2Ship=%s&" + // address2Ship
			"cityShip=%s&" + // cityShip
			"stateShip=%s&" + // stateShip
			"zipShip=%s&" + // zipShip
			"countrycodeShip=%s&" + // countrycodeShip
			"addressId=%s&" + // addressId
			"shippingAddressId=%s&" + // shippingAddressId
			"phone=%s"; //phone
	private static String CouponCheckoutUrl = "WebService/Subscriptions.asmx/SpecialOfferCheckout?user=%s&offerCode=%s&sessionId=%s";
	private static String PaypalMobileCheckoutUrl = "WebService/Subscriptions.asmx/PaypalMobileCheckout?user=%s&transactionId=%s&amountPaid=%s&subscriptionId=%s&sessionId=%s";
	private static String contentCostUrl = "WebService/Navigation.asmx/GetContentCost?user=%s&contentId=%s&sessionId=%s";
	private static String programCostUrl = "WebService/Navigation.asmx/GetProgramCost?user=%s&contentId=%s&sessionId=%s";
	/**
	 * Same GetProgramCost path as programCostUrl; GetChannelCost differs from GetProgramCost only
	 * in the serializer name it hands to ContentCost.
	 */
	private static String channelCostUrl = "WebService/Navigation.asmx/GetProgramCost?user=%s&contentId=%s&sessionId=%s";
	private static String completeRentalCheckoutUrl = "WebService/Subscriptions.asmx/CompleteRentalCheckout?user=%s&contentId=%s&sessionId=%s&subscriptionId=%s";
	private static String watchRentalUrl = "WebService/Subscriptions.asmx/WatchRental?user=%s&contentId=%s&sessionId=%s";
	private static String completePurchaseCheckoutUrl = "WebService/Subscriptions.asmx/CompletePurchaseCheckout?user=%s&contentId=%s&sessionId=%s&subscriptionId=%s";
	private static String watchPurchaseUrl = "WebService/Subscriptions.asmx/WatchPurchase?user=%s&contentId=%s&sessionId=%s";
	private static String completeAlacarteCheckoutUrl = "WebService/Subscriptions.asmx/CompleteAlacarteCheckout?user=%s&referenceId=%s&costId=%s&costType=%s&sessionId=%s&subscriptionId=%s";
	private static String watchAlacarteUrl = "WebService/Subscriptions.asmx/WatchAlacarte?user=%s&subscriptionId=%s&sessionId=%s";
	/**
	 * Used by getClientToken; the int paymentProcessor is rendered by %s as its decimal text.
	 */
	private static String GetPaymentToken = "WebService/Subscriptions.asmx/GetPaymentToken?user=%s&siteId=%s&paymentProcessor=%s&sessionId=%s";

	/**
	 * The handler and context go straight to BaseService; mContext, used in parseSubscriptionList,
	 * is inherited rather than declared here.
	 */
	public CommerceService(Handler handler, Context context) {
		super(handler, context);
	}

	/**
	 * All six values are inserted as given, without HTMLUtils.encode, so each must already be
	 * valid in a query string.
	 */
	public CompleteContentAlacarteResult CompleteContentAlacarte(String user,
			String referenceId, String costId, String costType,
			String sessionId, String subscriptionId) {
		String url = String.format(completeAlacarteCheckoutUrl, user,
				referenceId, costId, costType, sessionId, subscriptionId);
		// A null parser skips the constructor below and leaves the result null.
		XmlPullParser parser = callService(resolveServiceUrl(url));

		CompleteContentAlacarteResult item = null;
		if (parser != null) {
			try {
				item = new CompleteContentAlacarteResult(parser);
			} catch (Exception exp) {
			}
		}
		// Runs whether or not parsing succeeded, so every path after callService reaches it before
		// returning.
		destroy();
		return item;
	}

	/**
	 * Takes no contentId; the request is keyed by subscriptionId and sessionId.
	 */
	public WatchContentAlacarteResult WatchContentAlacarte(String user,
			String subscriptionId, String sessionId) {
		String url = String.format(watchAlacarteUrl, user, subscriptionId,
				sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		WatchContentAlacarteResult item = null;
		if (parser != null) {
			try {
				item = new WatchContentAlacarteResult(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Same steps as CompleteContentAlacarte, using contentId in place of the reference and cost
	 * fields.
	 */
	public CompleteContentRentalResult CompleteContentRental(String user,
			String contentId, String sessionId, String subscriptionId) {
		String url = String.format(completeRentalCheckoutUrl, user, contentId,
				sessionId, subscriptionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		CompleteContentRentalResult item = null;
		if (parser != null) {
			try {
				item = new CompleteContentRentalResult(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Returns null when the service gives no parser or the CompletePurchaseCheckoutResult
	 * constructor throws.
	 */
	public CompletePurchaseCheckoutResult CompleteContentPurchase(String user,
			String contentId, String sessionId, String subscriptionId) {
		String url = String.format(completePurchaseCheckoutUrl, user,
				contentId, sessionId, subscriptionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		CompletePurchaseCheckoutResult item = null;
		if (parser != null) {
			try {
				item = new CompletePurchaseCheckoutResult(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Rental and purchase watch calls share the same argument list and differ only in template and
	 * result type.
	 */
	public WatchContentRentalResult WatchContentRental(String user,
			String contentId, String sessionId) {
		String url = String.format(watchRentalUrl, user, contentId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		WatchContentRentalResult item = null;
		if (parser != null) {
			try {
				item = new WatchContentRentalResult(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Mirrors WatchContentRental with the WatchPurchase template.
	 */
	public WatchContentPurchaseResult WatchContentPurchase(String user,
			String contentId, String sessionId) {
		String url = String.format(watchPurchaseUrl, user, contentId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		WatchContentPurchaseResult item = null;
		if (parser != null) {
			try {
				item = new WatchContentPurchaseResult(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * The three cost methods share ContentCost as their result type and differ in URL template and
	 * the serializer name passed to its constructor.
	 */
	public ContentCost GetContentCost(String user, String contentId,
			String sessionId) {
		String url = String.format(contentCostUrl, user, contentId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		ContentCost item = null;
		if (parser != null) {
			try {
				// The second argument is the element name the ContentCost constructor is given for
				// this response.
				item = new ContentCost(parser, "ContentCostSerializer");
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	public ContentCost GetProgramCost(String user, String contentId,
			String sessionId) {
		String url = String.format(programCostUrl, user, contentId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		ContentCost item = null;
		if (parser != null) {
			try {
				// Same parsing as GetContentCost, but with a different serializer name.
				item = new ContentCost(parser, "ProgramCostSerializer ");
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;

	}

	public ContentCost GetChannelCost(String user, String contentId,
			String sessionId) {
		String url = String.format(channelCostUrl, user, contentId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		ContentCost item = null;
		if (parser != null) {
			try {
				// Shares the GetProgramCost endpoint; only this name differs from GetProgramCost.
				item = new ContentCost(parser, "ChannelCostSerializer ");
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Single-item lookup; the list variants below go through parseSubscriptionList instead.
	 */
	public SubscriptionDescription GetSubscriptionDescription(String user,
			String subscriptionId, String sessionId) {
		String url = String.format(SubscriptionDescriptionUrl, user,
				subscriptionId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		SubscriptionDescription item = null;
		if (parser != null) {
			try {
				item = new SubscriptionDescription(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Null when no parser comes back or parseSubscriptionList throws; an empty list means a list
	 * element was found with no valid items.
	 */
	public List<SubscriptionDescription> GetSubscriptionDescriptionList(
			String user, String sessionId) {
		String url = String.format(SubscriptionDescriptionListUrl, user,
				sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		List<SubscriptionDescription> itemList = null;
		if (parser != null) {
			try {
				itemList = parseSubscriptionList(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return itemList;
	}

	public List<SubscriptionDescription> GetSubscriptionDescriptionListForServiceLevel(
			String user, String sessionId, int serviceLevel) {
		// serviceLevel is formatted by %s, so for example 3 becomes serviceLevel=3 in the query.
		String url = String.format(SubscriptionDescriptionListByTypeUrl, user,
				sessionId, serviceLevel);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		List<SubscriptionDescription> itemList = null;
		if (parser != null) {
			try {
				itemList = parseSubscriptionList(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return itemList;
	}

	public List<SubscriptionDescription> GetSubscriptionDescriptionListForServiceIds(
			String user, String sessionId, String serviceIds) {
		// serviceIds is encoded before insertion, unlike user and sessionId, which go in as given.
		String url = String.format(SubscriptionDescriptionListByServiceIdsUrl,
				user, sessionId, HTMLUtils.encode(serviceIds));
		XmlPullParser parser = callService(resolveServiceUrl(url));

		List<SubscriptionDescription> itemList = null;
		if (parser != null) {
			try {
				itemList = parseSubscriptionList(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return itemList;
	}

	public List<SubscriptionDescription> GetSubscriptionDescriptionListForOfferCode(
			String user, String sessionId, String offerCode) {
		// The offer code is encoded; the response is parsed by the same list walker as the other
		// list queries.
		String url = String.format(
				SubscriptionDescriptionListBySpecialOfferUrl, user, sessionId,
				HTMLUtils.encode(offerCode));
		XmlPullParser parser = callService(resolveServiceUrl(url));

		List<SubscriptionDescription> itemList = null;
		if (parser != null) {
			try {
				itemList = parseSubscriptionList(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return itemList;
	}

	/**
	 * Walks parser events from the current position until END_DOCUMENT or the closing
	 * SubscriptionDescriptionList tag, collecting valid items. Returns null if the list start tag
	 * never appears, and whatever was collected so far if an exception interrupts the walk.
	 */
	private List<SubscriptionDescription> parseSubscriptionList(
			XmlPullParser parser) {
		List<SubscriptionDescription> itemList = null;
		// Filled from the Length attribute and used only for progress reports; stays 0 when the
		// attribute is absent.
		int totalCount = 0;
		int currentCount = 0;
		// Set once either a list or an item tag is seen; decides below whether to check the
		// network.
		Boolean foundResponse = false;
		try {
			int eventType = parser.getEventType();
			boolean done = false;
			// <SubscriptionDescriptionList Length="n">
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				String att = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("SubscriptionDescriptionList")) {
						foundResponse = true;
						// Integer.parseInt throws NumberFormatException on non-numeric text, which
						// ends the walk in the catch below with a parsing-error report.
						att = parser.getAttributeValue(null, "Length");
						if (att != null) {
							totalCount = Integer.parseInt(parser
									.getAttributeValue(null, "Length"));
						}

						itemList = new ArrayList<SubscriptionDescription>();
					} else if (name.equalsIgnoreCase("SubscriptionDescription")) {
						foundResponse = true;
						// Counted before reporting, so with Length="5" the first item reports 1 of
						// 5; items later rejected as invalid still advance this count.
						currentCount++;
						reportProgress(currentCount, totalCount);
						// The constructor reads from the same parser, and the loop's parser.next()
						// then continues from wherever it left the parser.
						SubscriptionDescription sub = new SubscriptionDescription(
								parser);
						// Items whose IsValid is false are dropped from the result.
						if (sub != null && sub.IsValid) {
							itemList.add(sub);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("SubscriptionDescriptionList")) {
						// Stops the loop at the list's end tag even if more of the document
						// follows, so reportSuccess runs at most once per call.
						done = true;
						reportSuccess();
					}
					break;
				}
				// Advances at the end of every iteration, including for event types the switch
				// ignores.
				eventType = parser.next();
			}
		} catch (Exception ex) {
			// Failure is reported with code 2; the list built so far, or null, is still returned
			// to the caller.
			reportFailure("Parsing error: " + ex.getMessage(), 2);
		}

		// Only when neither tag was seen is the network checked; if it reports up, no failure is
		// reported here and null is returned.
		if (foundResponse == false) {
			Boolean networkOn = NetworkUtil.IsNetworkUp2(mContext, false, null,
					true);
			if (networkOn == false) {
				// Reported with code 0, distinct from the parsing-error code above.
				reportFailure("Network connection is not available.", 0);
			}
		}

		return itemList;
	}

	public SubscriptionAuthorization GetCheckoutAuthorization(String user,
			String deviceAuth, String subscriptionId, String sessionId) {
		// A null or empty deviceAuth becomes "", so the query gets deviceAuth= rather than the
		// text null that String.format would produce for a null argument.
		String dAuth = "";
		if (deviceAuth != null && deviceAuth.length() != 0) {
			dAuth = HTMLUtils.encode(deviceAuth);
		}
		String url = String.format(CheckoutAuthorizationUrl, user, dAuth,
				subscriptionId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		SubscriptionAuthorization item = null;
		if (parser != null) {
			try {
				item = new SubscriptionAuthorization(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Only the token is encoded; user and sessionId are inserted as given.
	 */
	public PaymentAuthorization GetCheckoutDetails(String user, String token,
			String sessionId) {
		String url = String.format(CheckoutDetailsUrl, user,
				HTMLUtils.encode(token), sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		PaymentAuthorization item = null;
		if (parser != null) {
			try {
				item = new PaymentAuthorization(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	public ProcessPayment CompleteCheckout(String user, String token,
			String amount, String payerId, String subscriptionId,
			String sessionId) {
		// token, amount and payerId are encoded; subscriptionId and sessionId go in unchanged.
		String url = String.format(CompleteCheckoutUrl, user,
				HTMLUtils.encode(token), HTMLUtils.encode(amount),
				HTMLUtils.encode(payerId), subscriptionId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		ProcessPayment item = null;
		if (parser != null) {
			try {
				item = new ProcessPayment(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Card and address values are encoded one by one in template order, and the URL is resolved
	 * with resolveSecureServiceUrl rather than resolveServiceUrl.
	 */
	public ProcessCreditCardPayment CCCheckout(String user,
			String subscriptionId, String sessionId, String cardType,
			String cardNumber, String cardValidation, String month,
			String year, String firstName, String midName, String lastName,
			String suffixName, String address1, String address2, String city,
			String state, String zip, String countrycode, String currencycode) {
		String url = String.format(CCCheckoutUrl, user, subscriptionId,
				sessionId, HTMLUtils.encode(cardType),
				HTMLUtils.encode(cardNumber),
				HTMLUtils.encode(cardValidation), HTMLUtils.encode(month),
				HTMLUtils.encode(year), HTMLUtils.encode(firstName),
				HTMLUtils.encode(midName), HTMLUtils.encode(lastName),
				HTMLUtils.encode(suffixName), HTMLUtils.encode(address1),
				HTMLUtils.encode(address2), HTMLUtils.encode(city),
				HTMLUtils.encode(state), HTMLUtils.encode(zip),
				HTMLUtils.encode(countrycode), HTMLUtils.encode(currencycode));
		// Uses the secure resolver, as CCCheckoutForSiteAndNonce does; the other methods here use
		// resolveServiceUrl.
		XmlPullParser parser = callService(resolveSecureServiceUrl(url));

		ProcessCreditCardPayment item = null;
		if (parser != null) {
			try {
				item = new ProcessCreditCardPayment(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Same billing fields as CCCheckout, sent to the token variant with fixed values for the rest:
	 * promotionId "0", the nonce as token, paymentGateway as decimal text, empty deviceData,
	 * shipping and phone fields, and "0" for both address ids.
	 */
	public ProcessCreditCardPayment CCCheckoutForSiteAndNonce(String user,
			String subscriptionId, String sessionId, String cardType,
			String cardNumber, String cardValidation, String month,
			String year, String firstName, String midName, String lastName,
			String suffixName, String address1, String address2, String city,
			String state, String zip, String countrycode, String currencycode,
			String nonce, int paymentGateway) {
		String url = null;
		// String.format or an encode call throwing ends the method here with null, before
		// callService and without calling destroy.
		try {
			url = String.format(CCCheckoutWithToken, 
					
					user, //user=%s&
					subscriptionId, //subscriptionId=%s&
					sessionId, //sessionId=%s&
					HTMLUtils.encode(cardType), //cardType=%s&
					HTMLUtils.encode(cardNumber), //cardNumber=%s&
					HTMLUtils.encode(cardValidation), //cardValidation=%s&
					HTMLUtils.encode(month), //month=%s&
					HTMLUtils.encode(year), //year=%s&
					HTMLUtils.encode(firstName), //firstName=%s&
					HTMLUtils.encode(midName), //midName=%s&
					HTMLUtils.encode(lastName), //lastName=%s&
					HTMLUtils.encode(suffixName), //suffixName=%s&
					HTMLUtils.encode(address1), //address1=%s&
					HTMLUtils.encode(address2), //address2=%s&
					HTMLUtils.encode(city), //city=%s&
					HTMLUtils.encode(state), //state=%s&
					HTMLUtils.encode(zip), //zip=%s&
					HTMLUtils.encode(countrycode), //countrycode=%s&
					HTMLUtils.encode(currencycode), //currencycode=%s&
					"0", //promotionId=%s&
					nonce, //token=%s&
					Integer.toString(paymentGateway), //paymentGateway=%s&
					"", //deviceData=%s&
					"", //companyShip=%s&
					"", //firstNameShip=%s&
					"", //midNameShip=%s&
					"", //lastNameShip=%s&
					"", //suffixNameShip=%s&
					"", //address1Ship=%s&
					"", //address2Ship=%s&
					"", //cityShip=%s&
					"", //stateShip=%s&
					"", //zipShip=%s&
					"", //countrycodeShip=%s&
					"0", //addressId=%s&
					"0", //shippingAddressId=%s&
					""); //phone=%s"
		} catch (Exception e) {
			// Logs the exception with its stack trace at debug level.
			Log.d(TAG, "CCCheckoutForSiteAndNonce failed: " + e.toString(), e);
			return null;
		}
		
		// Reached only when the URL was built; from here on the flow matches CCCheckout.
		XmlPullParser parser = callService(resolveSecureServiceUrl(url));

		ProcessCreditCardPayment item = null;
		if (parser != null) {
			try {
				item = new ProcessCreditCardPayment(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * The offer code is encoded; a null result means no response or a parse failure.
	 */
	public CouponCheckoutResponse CouponCheckout(String user,
			String offerCode, String sessionId) {
		String url = String.format(CouponCheckoutUrl, user,
				HTMLUtils.encode(offerCode), sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		CouponCheckoutResponse item = null;
		if (parser != null) {
			try {
				item = new CouponCheckoutResponse(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	public PaypalMobileCheckoutResponse PaypalMobileCheckout(String user,
			String transactionId, String amountPaid, String subscriptionId,
			String sessionId) {
		// transactionId and amountPaid are encoded; subscriptionId and sessionId go in unchanged.
		String url = String.format(PaypalMobileCheckoutUrl, user,
				HTMLUtils.encode(transactionId), HTMLUtils.encode(amountPaid),
				subscriptionId, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		PaypalMobileCheckoutResponse item = null;
		if (parser != null) {
			try {
				item = new PaypalMobileCheckoutResponse(parser);
			} catch (Exception exp) {
			}
		}
		destroy();
		return item;
	}

	/**
	 * Unlike the other methods, never returns null: a missing parser or a failed parse yields a
	 * PaymentClientToken from its no-argument constructor.
	 */
	public PaymentClientToken getClientToken(String user, String siteId,
			int paymentProcessor, String sessionId) {
		String url = String.format(GetPaymentToken, user, siteId,
				paymentProcessor, sessionId);
		XmlPullParser parser = callService(resolveServiceUrl(url));

		PaymentClientToken item = null;
		if (parser != null) {
			try {
				item = new PaymentClientToken(parser);
			} catch (Exception exp) {
			}
		}

		// Replaces null with the default object before destroy, so callers can use the result
		// without a null check.
		if (item == null)
			item = new PaymentClientToken();

		destroy();
		return item;
	}
}

/*
 * Decides whether the current user may play an item and, when they may not, drives the dialogs and
 * screens that let them rent, buy, subscribe, activate the device or upgrade the app. IsLiveActive
 * is the entry point: it checks flags on the item, then either shows a ready-made dialog or
 * fetches the item's cost in the background and hands it to showRentOrBuyMessage. The dialog
 * helpers cast the supplied Context to Activity and post their work with runOnUiThread, so no
 * dialog appears for a non-Activity context. Callers learn how a dialog ended through an optional
 * listener, which receives CLOSE when the user picked an action that leads elsewhere and 0 for a
 * plain dismissal. The login and device-id helpers at the end store their results in the
 * application singleton and register the device.
 */
package com.cydarel.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.CatalogItem;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.data.TopCategoryItem;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.results.WatchContentRentalResult;
import com.cydarel.app.ui.account.ConfirmRentOrPurchaseActivity;
import com.cydarel.app.ui.account.SetPrivateAccessCodeActivity;
import com.cydarel.app.ui.account.VerifyPrivateAccessCodeActivity;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.service.AccountService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.service.results.LoginResponse;
import com.cydarel.lib.service.results.SubscriptionDescription;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.Iterator;
import java.util.List;

public class AccountUtil {

	private static String TAG = "AccountUtil";
	/**
	 * Passed as the "which" argument to a caller's listener when the user chose an option that
	 * leads elsewhere (activation or purchase), so the caller can tell it apart from the 0 sent
	 * for OK, No or Later.
	 */
	public static int CLOSE = 100;

    /**
     * Returns true when playback may go ahead now and false otherwise; a false result can come
     * with a dialog that is shown now, or later once a background cost lookup finishes. The checks
     * run in a fixed order: purchased, rental, subscription, then cost. The "DialogShown" flags on
     * the item are set before an expiry dialog is shown, and that dialog is shown only while its
     * flag is false.
     */
    public static Boolean IsLiveActive(final Context context, Boolean displayMessage, final DialogInterface.OnClickListener noListener, String customMessage, final BaseItem item)
	{
		// A null item has nothing to gate, so it is treated as playable.
		if (item == null) {
			return true;
		}
    	
		LibApplication app = LibApplication.getInstance();
		// With a live service on the account, only items flagged PackageRequired still go through
		// the checks below.
		DeviceServiceIds service = app.isLiveService();
    	if (service != null)
    	{
    		if (!item.PackageRequired) {
    			return true;
    		}
    	}
    		
    	if (item != null) {
    		if (item.PayPurchased) {
				return true;
    		}
    		
    		// An expired rental shows its notice once; on later calls it falls through to the
    		// subscription and cost checks.
    		if (item.PayPerView) {
    			if (item.PayPerViewExpired != null) {
    				// With displayMessage false, an expired rental ends the check silently with
    				// false.
    				if (!displayMessage) {
    					return false;
    				}
    				if (!item.PayPerViewExpiredDialogShown) {
						item.PayPerViewExpiredDialogShown = true;
						showExpiredNowMessage(context, noListener, customMessage, item);
						return false;
    				}
    			}
    			// Example: PayPerViewDateEnd set and PayPerViewExpired null returns true.
    			// PayPerViewDateEnd null with PayPerViewDate set and displayMessage true shows the
    			// play-now prompt and returns false. The same case with displayMessage false falls
    			// through to the later checks.
    			if (item.PayPerViewDateEnd != null && item.PayPerViewExpired == null) {
    				return true;
    			} else if (item.PayPerViewDate != null && item.PayPerViewExpired == null && displayMessage)  {
					showPlayNowMessage(context, noListener, customMessage, item);
					return false;
    			}
    		}
    		
			if (item.PaySubscribed) {
    			// ContentCost.isActive decides from the stored status whether the subscription
    			// still counts; an inactive one behaves like rental expiry above, shown once and
    			// then falling through.
    			if (ContentCost.isActive(item.PaySubscribedStatus)) {
    				return true;
    			} 
				if (!displayMessage) {
					return false;
				}
				if (!item.PaySubscribedExpiredDialogShown) {
					item.PaySubscribedExpiredDialogShown = true;
					showSubscribedExpiredNowMessage(context, noListener, customMessage, item);
					return false;
				}
			}
    	}
    		
    	if (item != null) {
	    	// Reaching here means nothing already grants access. A valid cached cost is used
	    	// directly; otherwise the cost is fetched, and the method returns false before the
	    	// fetch completes.
	    	ContentCost cost = item.getContentCost();
	    	if ((cost == null) || (!cost.IsValid)) 
	    	{
	    		final String itemId = item.Id;
	    		// The server calls run in doInBackground; the catalog update and the dialogs run
	    		// in onPostExecute on the UI thread.
	    		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
	    			ContentCost response = null;
	    			
					@Override
					protected Void doInBackground(Void... params) {
	    			    LibApplication app = LibApplication.getInstance();
	    	    		CommerceService service = new CommerceService(null, context);
	    	    		response = service.GetContentCost(app.getUserId_2(), itemId, app.getSessionId());
	    	    		if (response != null && response.IsValid) {
	    	    			// Package descriptions are requested only when the cost names at least
	    	    			// one package, so that showRentOrBuyMessage can list them.
	    	    			if (response.InPackage.length() > 0) {
	    	    				String user = app.getUserId_2();
	    	    				response.mPackageDescriptions = service.GetSubscriptionDescriptionListForServiceIds(user, app.getSessionId(), response.InPackage);
	    	    			}
	    	    		}
	    	    		return null;
					}
	    			
	    	        protected void onPostExecute(Void result)
	    	        {
	    	            if (response != null && response.IsValid) {
	    	            	// cache the cost
	    	            	Catalog c = Catalog.getInstance();
	    	            	CatalogItem currentItem = (CatalogItem)c.getCurrentItem();
	    	            	// The result is cached only on the catalog's current item, and only if
	    	            	// that is still the item that was checked; if the user has moved on,
	    	            	// the cost is not stored.
	    	            	if (currentItem != null && currentItem.Id.equals(itemId)) {
	    	            		currentItem.setContentCost(response);
	    	            	}

	    	            	// Any purchasable option (buy, rent, subscription or a package) leads
	    	            	// to the choice dialog; otherwise, or when the lookup failed, the
	    	            	// live-activation prompt is shown instead.
	    	            	if (response.ForPurchase || response.ForRent || response.ForSubscription || (response.InPackage.length() > 0)) {
	    	            		if (displayMessage) {
	    							showRentOrBuyMessage(context, noListener, customMessage, response, itemId);
	    	            		}
	    	            	} else {
	    	            		if (displayMessage) {
	    	            			showLiveMessage(context, noListener, customMessage);
	    	            		}
	    	            	}
	    	            } else {
	    	            	if (displayMessage) {
	    	            		showLiveMessage(context, noListener, customMessage);
	    	            	}
	    	            }
	    	        }
	    		};
	    		// Starts the task and returns at once, so the caller sees the false below.
	    		task.execute((Void[])null);
	    	} else {
	    		// Unlike the fetched path, the cached cost goes straight to the choice dialog
	    		// without checking which options it offers, and without a network call.
	    		if (displayMessage) {
	    			showRentOrBuyMessage(context, noListener, customMessage, cost, item.Id);
	    		}
	    	}
    	} else {
    		showLiveMessage(context, noListener, customMessage);
    	}
    	return false;
	}
	
	/**
	 * Tells the user the subscription on the item has expired, with item.PaySubscribedExpired
	 * formatted into the text; OK reports 0 to noListener, and customMessage is not used. A
	 * context that is not an Activity makes the cast throw, and the empty catch leaves the user
	 * with no dialog.
	 */
	public static void showSubscribedExpiredNowMessage(final Context context, final DialogInterface.OnClickListener noListener, String customMessage, final BaseItem item) {
		final String title = context.getString(R.string.msg_alacarte_expired_title);
		final String message = String.format(context.getString(R.string.msg_alacarte_expired), item.PaySubscribedExpired);
		final String ok = context.getString(R.string.OkString);
		
	    try
	    {
	    	Activity activity = (Activity) context;
	    	if (activity != null) {
	    		activity.runOnUiThread(new Runnable() { 
	    			public void run() { 
	        			AlertDialog.Builder b = new AlertDialog.Builder(context);
	        			b.setTitle(title);
	        			b.setMessage(message);
	        			b.setPositiveButton(ok, new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dlg, int which) {
	        					if (noListener != null) {
	        						noListener.onClick(null, 0);
	        					}
	        				}
	        			});
	        			
	        			AlertDialog d = b.create();
	        			d.show();
	    			}
	    		});
	    	}
	    }
	    catch (Exception ex)
	    {
	    }
	}
	
	/**
	 * Same as showSubscribedExpiredNowMessage but for an expired rental, formatting
	 * item.PayPerViewExpired into the message.
	 */
	public static void showExpiredNowMessage(final Context context, final DialogInterface.OnClickListener noListener, String customMessage, final BaseItem item) {
		final String title = context.getString(R.string.msg_rent_expired_title);
		final String message = String.format(context.getString(R.string.msg_rent_expired), item.PayPerViewExpired);
		final String ok = context.getString(R.string.OkString);
		
	    try
	    {
	    	Activity activity = (Activity) context;
	    	if (activity != null) {
	    		activity.runOnUiThread(new Runnable() { 
	    			public void run() { 
	        			AlertDialog.Builder b = new AlertDialog.Builder(context);
	        			b.setTitle(title);
	        			b.setMessage(message);
	        			b.setPositiveButton(ok, new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dlg, int which) {
	        					if (noListener != null) {
	        						noListener.onClick(null, 0);
	        					}
	        				}
	        			});
	        			
	        			AlertDialog d = b.create();
	        			d.show();
	    			}
	    		});
	    	}
	    }
	    catch (Exception ex)
	    {
	    }
	}
	
	/**
	 * Asks whether to start watching a rented item now; Yes asks the server to start the rental,
	 * No reports 0 to noListener. customMessage must not be null because its length is read.
	 */
	public static void showPlayNowMessage(final Context context, final DialogInterface.OnClickListener noListener, String customMessage, final BaseItem item) {
		String temp = "";
		// A non-empty custom text goes before the standard details, separated by a blank line, and
		// becomes part of the format string that is then filled with PayPerViewDate and
		// PayPerViewLength.
		if (customMessage.length() > 0) {
			temp = "\n\n" + customMessage;
		}
		temp += context.getString(R.string.msg_rent_now_details_rented);
		
		final String title = context.getString(R.string.msg_rent_now_title_rented);
		temp = String.format(temp, item.PayPerViewDate, item.PayPerViewLength);
		
		final String yes = context.getString(R.string.YesString);
		final String no = context.getString(R.string.NoString);
		final String messageFinal = temp;
		final String itemId = item.Id;
		
	    try
	    {
	    	Activity activity = (Activity) context;
	    	if (activity != null) {
	    		activity.runOnUiThread(new Runnable() { 
	    			public void run() { 
	        			AlertDialog.Builder b = new AlertDialog.Builder(context);
	        			b.setTitle(title);
	        			b.setMessage(messageFinal);
	        			b.setPositiveButton(yes, new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dlg, int which) {
	        					// The dialog closes before the request starts, so the user cannot
	        					// press Yes again while it runs.
	        					dlg.dismiss();

	        		    		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
	        		    			WatchContentRentalResult response = null;
	        		    			CatalogItem mItem=null;
									@Override
									protected Void doInBackground(Void... params) {
					    			    LibApplication app = LibApplication.getInstance();
					    	    		CommerceService service = new CommerceService(null, context);
					    	    		// The item to update is found in doInBackground: the
					    	    		// catalog's current item when the ids match, otherwise a
					    	    		// catalog lookup and then ContentItem.getContentItem; both
					    	    		// lookups parse itemId as an int.
					    	    		response = service.WatchContentRental(app.getUserId_2(), itemId, app.getSessionId());
					    	    		if (response != null && response.IsValid) {
					    	    			Catalog c = Catalog.getInstance();
					    	            	CatalogItem currentItem = (CatalogItem)c.getCurrentItem();
					    	            	if (itemId!=null&&currentItem!=null&&currentItem.Id.equals(itemId)) {
					    	            		mItem=currentItem;
					    	            	} else {
					    	            		mItem=(CatalogItem)c.getItem(Integer.parseInt(itemId), 4);
					    	            		if(mItem==null) mItem=ContentItem.getContentItem(Integer.parseInt(itemId), context);
					    	            	}
					    	    		}
					    	    		return null;
									}
									
	        		    	        protected void onPostExecute(Void result)
	        		    	        {
	        		    	            // Success needs both a valid response and an item to
	        		    	            // update; a valid response with no item found still shows
	        		    	            // the failure dialog.
	        		    	            if (response != null && response.IsValid && mItem!=null) {
	        		    	            	// The server's new window is written onto the item, so
	        		    	            	// later IsLiveActive calls see PayPerViewDateEnd and
	        		    	            	// return true.
	        		    	            	mItem.PayPerViewDateEnd = response.PayPerViewDateEnd;
	        		    	            	mItem.PayPerViewDateStart = response.PayPerViewDateStart;
	        		    	            	
	        		    	            	// Notify user of update
											String title = context.getString(R.string.msg_rent_enjoy_title);
											String msg = String.format(context.getString(R.string.msg_rent_enjoy_details), mItem.PayPerViewDateEnd);
											Utils.AlertOk(context, title, msg);

											// Send intent to notify of the content update
											Intent i = new Intent("CONTENT_UPDATE" + itemId);
											i.putExtra("CONTENT_UPDATE_MESSAGE", 5);
											// Receivers listen per item: for item "42" the action
											// is "CONTENT_UPDATE42", carrying
											// CONTENT_UPDATE_MESSAGE set to 5.
											context.sendBroadcast(i);
	        		    	            } else {
		    	            				String title = context.getString(R.string.msg_rent_now_watch_title_failed);
		    	            				String err="";
		    	            				// When the call returned nothing, the error text is
		    	            				// empty and the message is formatted with "".
		    	            				if(response!=null)err=response.Message;
		    	            				String msg = String.format(context.getString(R.string.msg_rent_now_watch_details_failed), err);
											Utils.AlertOkH(context, noListener, title, msg);
	        		    	            }
	        		    	        }
	        		    		};
	        		    		task.execute((Void[])null);
	        				}
	        			});
	        			// No starts nothing and reports 0, as the expiry dialogs do.
	        			b.setNegativeButton(no, new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dlg, int which) {
	        					if (noListener != null) {
	        						noListener.onClick(null, 0);
	        					}
	        				}
	        			});
	        			
	        			AlertDialog d = b.create();
	        			d.show();
	    			}
	    			
	    		});
	    	}
	    }
	    catch (Exception ex)
	    {
	    }
	}
	
	/**
	 * Shows a custom dialog with one row for each option the cost allows (package, VIP,
	 * subscription, rent, buy) plus a Later button. Each option button first dismisses the dialog
	 * and sends CLOSE to noListener, then starts activation or ConfirmRentOrPurchaseActivity.
	 * isDestroyed exists only from API 17, so its calls are guarded by SDK_INT, which is why the
	 * NewApi lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	public static void showRentOrBuyMessage(final Context context, final DialogInterface.OnClickListener noListener, String customMessage, final ContentCost cost, final String itemId)
	{
		String temp = "";
		// The custom text is not shown in this dialog; it is only forwarded to
		// showOnDemandMessage, which adds its own blank-line prefix, so "X" arrives there as
		// "\n\nX" and is displayed after four newlines.
		if (customMessage.length() > 0) {
			temp = "\n\n" + customMessage;
		}
		
		final String title = context.getString(R.string.msg_rent_or_purchase_now_title);
		try
		{
			Activity activityTest = (Activity)context;
			if (activityTest != null) {
				// An activity that is finishing or destroyed cannot host a new dialog window, so
				// in that case nothing is built at all.
				Boolean isValid = true;
				
				// If the activity is finishing, skip the dialog
				if (activityTest.isFinishing()) {
					isValid = false;
				}
				
				// If this is API 17+ and activity is destroyed, skip the dialog
				if (Build.VERSION.SDK_INT >= 17) {
					if (activityTest.isDestroyed()) {
						isValid = false;
					}
				}
				
				if (isValid) {
					// valid activity, continue making the alert
					final String message = temp;
					Activity activity = (Activity) context;
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								
								// A plain Dialog with a left icon and a custom layout is used so
								// that each option can have its own row and button.
								final Dialog mChooseDialog;
								mChooseDialog = new Dialog(context);
								mChooseDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
								
								mChooseDialog.setTitle(title);
								mChooseDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_logo);
								mChooseDialog.setContentView(R.layout.content_rent_or_buy);
								
								LinearLayout selectPackage = (LinearLayout) mChooseDialog.findViewById(R.id.optionPackageRow);
								LinearLayout selectVIP = (LinearLayout) mChooseDialog.findViewById(R.id.optionVIPRow);
								LinearLayout selectRent = (LinearLayout) mChooseDialog.findViewById(R.id.optionRentRow);
								LinearLayout selectBuy = (LinearLayout) mChooseDialog.findViewById(R.id.optionBuyRow);
								LinearLayout selectAlacarte = (LinearLayout) mChooseDialog.findViewById(R.id.optionAlacarteRow);
								
								TextView rentTitle = (TextView) mChooseDialog.findViewById(R.id.optionRentTitle);
								TextView alacarteTitle = (TextView) mChooseDialog.findViewById(R.id.optionAlacarteTitle);
								
								TextView optionPackage = (TextView) mChooseDialog.findViewById(R.id.optionPackage);
								TextView rent = (TextView) mChooseDialog.findViewById(R.id.optionRent);
								TextView buy = (TextView) mChooseDialog.findViewById(R.id.optionBuy);
								TextView alacarte = (TextView) mChooseDialog.findViewById(R.id.optionAlacarte);						
								
								// Cancelling with back or an outside touch does nothing further,
								// so noListener is not called in that case.
								mChooseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
									public void onCancel(DialogInterface dialog) {
									}
								});
								
								Button packageButton = (Button) mChooseDialog.findViewById(R.id.buttonPackage);
								packageButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View v) {
										mChooseDialog.dismiss();
										if (noListener != null) {
											noListener.onClick(null, CLOSE);
										}
										
										// Package activation uses service level 7 and passes the
										// cost's InPackage value as extra info.
										AccountUtil.startDeviceActivation(context, 7, cost.InPackage);
									}
								});
								
								Button vipButton = (Button) mChooseDialog.findViewById(R.id.buttonVIP);
								vipButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View v) {
										mChooseDialog.dismiss();
										if (noListener != null) {
											noListener.onClick(null, CLOSE);
										}
										
										// VIP uses service level 2, the same level as the
										// subscribe button in showLiveMessage.
										AccountUtil.startDeviceActivation(context, 2, "");
										
									}
								});
								
								Button alacarteButton = (Button) mChooseDialog.findViewById(R.id.buttonAlacarte);
								alacarteButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View v) {
										mChooseDialog.dismiss();
										if (noListener != null) {
											noListener.onClick(null, CLOSE);
										}
										
										LibApplication app = LibApplication.getInstance();
										// Without a rent/buy service on the account, the purchase
										// options lead to the on-demand activation prompt instead
										// of the confirmation screen.
										DeviceServiceIds rentalService = app.isRentBuyService();
										if (rentalService == null) {
											showOnDemandMessage(context, noListener, message);
										} else {
											// Subscribe - show confirmation dialog
											Intent i = new Intent(context, ConfirmRentOrPurchaseActivity.class);
											// Confirmation choices are 4 for subscription, 1 for
											// rent and 2 for buy; the request codes are 4, 3 and
											// 2, so rent is the one whose choice and code differ.
											i.putExtra("PURCHASE_CHOICE", 4);
											i.putExtra("PURCHASE_ID", itemId);
											// The result returns to the calling Activity's
											// onActivityResult with the request code given here.
											activity.startActivityForResult(i, 4);
										}
									}
								});
								
								Button rentButton = (Button) mChooseDialog.findViewById(R.id.buttonRent);
								rentButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View v) {
										mChooseDialog.dismiss();
										if (noListener != null) {
											noListener.onClick(null, CLOSE);
										}
										
										LibApplication app = LibApplication.getInstance();
										DeviceServiceIds rentalService = app.isRentBuyService();
										if (rentalService == null) {
											showOnDemandMessage(context, noListener, message);
										} else {
											// Rent - show confirmation dialog
											Intent i = new Intent(context, ConfirmRentOrPurchaseActivity.class);
											i.putExtra("PURCHASE_CHOICE", 1);
											i.putExtra("PURCHASE_ID", itemId);
											activity.startActivityForResult(i, 3);
										}
									}
								});
		
								Button buyButton = (Button) mChooseDialog.findViewById(R.id.buttonBuy);
								buyButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View v) {
										mChooseDialog.dismiss();
										if (noListener != null) {
											noListener.onClick(null, CLOSE);
										}
										
										LibApplication app = LibApplication.getInstance();
										DeviceServiceIds rentalService = app.isRentBuyService();
										if (rentalService == null) {
											showOnDemandMessage(context, noListener, message);
										} else {
											// Buy  - show confirmation dialog
											Intent i = new Intent(context, ConfirmRentOrPurchaseActivity.class);
											i.putExtra("PURCHASE_CHOICE", 2);
											i.putExtra("PURCHASE_ID", itemId);
											activity.startActivityForResult(i, 2);
										}
									}
								});
								
								Button doLaterButton = (Button) mChooseDialog.findViewById(R.id.buttonLater);
								doLaterButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View v) {
										// Later reports 0 before dismissing, while the option
										// buttons dismiss first and report CLOSE.
										if (noListener != null) {
											noListener.onClick(null, 0);
										}
										mChooseDialog.dismiss();
									}
								});
		
								// Rows the cost does not offer are hidden with GONE, so the dialog
								// lists only available options; offered rows get text formatted
								// from the cost, e.g. the buy button shows CostToPurchase.
								if (!cost.ForPurchase) {
									selectBuy.setVisibility(View.GONE);
								} else {
									String buyMessage = String.format(context.getString(R.string.msg_purchase_now_details), cost.CostToPurchase);
									buy.setText(buyMessage);
									
									buyMessage = String.format(context.getString(R.string.msg_purchase_now_button), cost.CostToPurchase);
									buyButton.setText(buyMessage);
								}
								
								if ((!cost.ForRent)) {
									selectRent.setVisibility(View.GONE);
								} else {
									String rentMessage = String.format(context.getString(R.string.msg_rent_now_title), cost.LengthToView);
									rentTitle.setText(rentMessage);
	
									// Rent details are filled in this order: DatesToView,
									// LengthToView, CostToView; the string resource needs matching
									// format slots.
									rentMessage = String.format(context.getString(R.string.msg_rent_now_details), cost.DatesToView, cost.LengthToView, cost.CostToView);
									rent.setText(rentMessage);
									
									rentMessage = String.format(context.getString(R.string.msg_rent_now_button), cost.CostToView);
									rentButton.setText(rentMessage);
								}
								
								// proposal for 'alacarte'
								if (!cost.ForSubscription) {
									selectAlacarte.setVisibility(View.GONE);
								} else {
									String alacarteMessage = String.format(context.getString(R.string.msg_alacarte_now_title), cost.ForSubscriptionLength);
									alacarteTitle.setText(alacarteMessage);
									
									// Subscription details are filled in this order:
									// ForSubscriptionTo, ForSubscriptionLength, CostToSubscribe.
									alacarteMessage = String.format(context.getString(R.string.msg_alacarte_now_details), cost.ForSubscriptionTo, cost.ForSubscriptionLength, cost.CostToSubscribe);
									alacarte.setText(alacarteMessage);
									
									alacarteMessage = String.format(context.getString(R.string.msg_alacarte_now_button), cost.CostToSubscribe);
									alacarteButton.setText(alacarteMessage);
								}
								
								// VIP has no formatted text; its row depends only on ForStreaming.
								if (!cost.ForStreaming) {
									selectVIP.setVisibility(View.GONE);
								}
								
								// package
								if (cost.InPackage.length() == 0) {
									selectPackage.setVisibility(View.GONE);
								} else {
									// Output the package descriptions
									if (cost.mPackageDescriptions != null) {
										// Descriptions are joined with a blank line between them,
										// e.g. "Sports" and "Movies" give "Sports\n\nMovies"; if
										// none has text, the layout's default text stays.
										String info = "";
										
										Iterator<SubscriptionDescription> itr = cost.mPackageDescriptions.iterator();
										while (itr.hasNext()) {
											SubscriptionDescription item = itr.next();
											if (info.length() > 0) {
												info = info + "\n\n";
											}
											info = info + item.Description;
										}
										if (info.length() > 0) {
											optionPackage.setText(info);
										}
									}
								}
								
								// The activity state is checked again because it may have finished
								// between posting this runnable and the runnable running.
								Boolean isValidNow = true;
								
								// If the activity is finishing, skip the dialog
								if (activity.isFinishing()) {
									isValidNow = false;
								}
								
								// If this is API 17+ and activity is destroyed, skip the dialog
								if (Build.VERSION.SDK_INT >= 17) {
									if (activity.isDestroyed()) {
										isValidNow = false;
									}
								}
								if (isValidNow) {
									// A failure in show is logged and swallowed, so the caller
									// never sees it.
									try {
										mChooseDialog.show();
									} catch (Exception e) {
										DebugUtil.LogE(this, "showRentOrBuyMessage", e);
									}
								}
							}
						});
					}
				}
			}
		} catch (Exception ex) {
			
	    }
	}
	
	/**
	 * Prompts the user to activate on-demand service. Subscribe dismisses, sends CLOSE to
	 * noListener and starts activation at service level 6; Later goes to noListener when one is
	 * given (Android passes the negative button id as which), otherwise it only dismisses. A
	 * context that is not an Activity leaves activity null and nothing is shown.
	 */
	public static void showOnDemandMessage(final Context context, final DialogInterface.OnClickListener noListener, String customMessage)
	{
		String temp = "";
		if (customMessage.length() > 0) {
			temp = "\n\n" + customMessage;
		}
		temp += context.getString(R.string.ondemand_activation_message);
		final String title = context.getString(R.string.ondemand_activation_title);
		final String message = temp;
		
		Activity activity = null;
	    try
	    {
	    	activity = (Activity) context;
	    }
	    catch (Exception ex)
	    {
	    }
    
	    if (activity != null) {
			activity.runOnUiThread(new Runnable() { 
				public void run() { 
			        DialogInterface.OnClickListener dlgListener;
					if (noListener != null) {
						dlgListener = noListener;
					} else {
						dlgListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
					}
					
					new AlertDialog.Builder(context)
			        	.setTitle(title)
			    		.setMessage(message)
			    		.setPositiveButton(context.getString(R.string.ui_subscribe), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    					dialog.dismiss();
									if (noListener != null) {
										noListener.onClick(dialog, CLOSE);
									}
			    					
			    					startDeviceActivation(context, 6, "");
			    			}
			    		})
			    		.setNegativeButton(context.getString(R.string.ui_later), dlgListener)
			    		.show();
		        }
			});
	    }
	}
	
	/**
	 * Same flow as showOnDemandMessage but for live service, with Subscribe starting activation at
	 * level 2. The fallback Later listener has an empty body; AlertDialog closes itself after a
	 * button click, so the dialog still goes away.
	 */
	public static void showLiveMessage(final Context context, final DialogInterface.OnClickListener noListener, String customMessage)
	{
		String temp = "";
		if (customMessage.length() > 0) {
			temp = "\n\n" + customMessage;
		}
		temp += context.getString(R.string.live_activation_message);
		final String title = context.getString(R.string.live_activation_title);
		final String message = temp;
		
		Activity activity = null;
	    try
	    {
	    	activity = (Activity) context;
	    }
	    catch (Exception ex)
	    {
	    }
	    
	    if (activity != null) {
			activity.runOnUiThread(new Runnable() { 
				public void run() { 

			        DialogInterface.OnClickListener dlgListener;
					if (noListener != null) {
						dlgListener = noListener;
					} else {
						dlgListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						};
					}
					
					new AlertDialog.Builder(context)
			        	.setTitle(title)
			    		.setMessage(message)
			    		.setPositiveButton(context.getString(R.string.ui_subscribe), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				dialog.dismiss();
								if (noListener != null) {
									noListener.onClick(dialog, CLOSE);
			        			}
			    				
			    				startDeviceActivation(context, 2, "");
			    			}
			    		})
			    		.setNegativeButton(context.getString(R.string.ui_later), dlgListener)
			    		.show();
		        }
			});
	    }
	}
	
	/**
	 * Offers to open the app's store page; Upgrade calls sendUserToUpgrade and Later only
	 * dismisses.
	 */
	public static void AskUserForUpgrade(final Context context)
	{
		final String message = context.getString(R.string.upgrade_message);
		final String title = context.getString(R.string.upgrade_title);
		
		Activity activity = null;
	    try
	    {
	    	activity = (Activity) context;
	    }
	    catch (Exception ex)
	    {
	    }
	    
	    if (activity != null) {
			activity.runOnUiThread(new Runnable() { 
				public void run() { 
					new AlertDialog.Builder(context)
			        	.setTitle(title)
			    		.setMessage(message)
			    		.setPositiveButton(context.getString(R.string.ui_upgrade), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				dialog.dismiss();
			    				
			    				sendUserToUpgrade(context);
			    			}
			    		})
			    		.setNegativeButton(context.getString(R.string.ui_later), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				dialog.dismiss();
			    			}
			    		})
			    		.show();
		        }
			});
		}
	}
	
	/**
	 * Returns true at once when the device already has access; otherwise it shows a Yes/No prompt
	 * and returns false without waiting for the answer.
	 */
	public static Boolean AskUserToRegisterForPrivate(final Context context)
	{
	    CydarelApplication app = CydarelApplication.getInstance();
	    
	    Boolean result = false;
	    
	    Boolean isActive = false;
	    // A rent/buy service counts as active without a device check; otherwise the device is
	    // checked silently at service level 1, with no login, message, forced or basic check.
	    if (app.isRentBuyService() != null) {
	    	isActive = true;
	    } else {
	    	isActive = IsDeviceActive(context, false, false, false, false, 1);
	    }
	    
	    if (isActive) {
	    	result = true;
	    } else {
			final String title = context.getString(R.string.private_title);
			final String message = context.getString(R.string.private_message);
			
			Activity activity = null;
		    try
		    {
		    	activity = (Activity) context;
		    }
		    catch (Exception ex)
		    {
		    }
		    
		    if (activity != null) {
				activity.runOnUiThread(new Runnable() { 
					public void run() { 
						new AlertDialog.Builder(context)
				        	.setTitle(title)
				    		.setMessage(message)
				    		.setPositiveButton(context.getString(R.string.ui_yes), new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int which) {
				    				dialog.dismiss();
				    				
				    				// Yes repeats the check with displayMessage true, so
				    				// DeviceUtil can show its own prompts, and if the device is
				    				// still inactive and Constants.SendForUpgrade is set, the
				    				// upgrade dialog follows.
				    				AccountUtil.IsDeviceActive(context, false, true, false, false, 1);
				    			}
				    		})
				    		.setNegativeButton(context.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int which) {
				    				dialog.dismiss();
				    			}
				    		})
				    		.show();
			        }
				});
			}
	    }
		
		return result;
	}
	
	/**
	 * Always returns false; the answer matters only through the dialog, where Yes opens
	 * SetPrivateAccessCodeActivity and No dismisses.
	 */
	public static Boolean AskUserToEnablePrivate(final Context context)
	{
		final String title = context.getString(R.string.private_enable_title);
		final String message = context.getString(R.string.private_enable_message);
			
		Activity activity = null;
		try
		{
			activity = (Activity) context;
		}
		catch (Exception ex)
		{
		}
		    
		if (activity != null) {
			activity.runOnUiThread(new Runnable() { 
					public void run() { 
						new AlertDialog.Builder(context)
				        	.setTitle(title)
				    		.setMessage(message)
				    		.setPositiveButton(context.getString(R.string.ui_yes), new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int which) {
				    				dialog.dismiss();
				    				
				    				Intent i = new Intent(context, SetPrivateAccessCodeActivity.class);
				    				context.startActivity(i);
				    			}
				    		})
				    		.setNegativeButton(context.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int which) {
				    				dialog.dismiss();
				    			}
				    		})
				    		.show();
				        }
					});
				}
	    
		
		return false;
	}
	
	/**
	 * Opens VerifyPrivateAccessCodeActivity directly, with no prompt.
	 */
	public static void sendUserToPrivate(Context context)
	{
		Intent i = new Intent(context, VerifyPrivateAccessCodeActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * Leaves the decision to DeviceUtil.IsDeviceActive with this app's package name; when the
	 * device is inactive and displayMessage is true, it also offers an upgrade if
	 * Constants.SendForUpgrade is set.
	 */
	public static Boolean IsDeviceActive(final Context context, Boolean loginDevice, Boolean displayMessage, Boolean forceCheck, Boolean checkBasic, int serviceLevel)
	{
		Boolean ret = false;
		LibApplication.getInstance();
	    ret = DeviceUtil.IsDeviceActive(context, loginDevice, displayMessage, forceCheck, checkBasic, serviceLevel, context.getPackageName());
	    if (!ret && displayMessage) {
	    	if (Constants.SendForUpgrade) {
	    		AccountUtil.AskUserForUpgrade(context);
	    	}
	    }
	    return ret;
	}
	
	/**
	 * True when at least one installed activity can handle a store search URI; any exception
	 * during the query leaves the result false.
	 */
	public static Boolean isAndroidMarketPresent(Context c)
	{
	    Boolean ret = false;
	    try
	    {
	    	Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=com.cydarel.app"));  
	    	List<ResolveInfo> list = c.getPackageManager().queryIntentActivities(market, 0);
	    	if (list.size() > 0)
	    		ret = true;
	    }
	    catch(Exception e)
	    {}
		return ret;
	}
	
	
	/**
	 * Opens the app's store details page; when no activity handles the market scheme, an error
	 * alert is shown instead of letting ActivityNotFoundException escape.
	 */
	public static void sendUserToUpgrade(Context context)
	{
		// setup upgrade URL
		String url = "market://details?id=com.cydarel.app";
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(url);
        i.setData(u);
        try
        {
        	context.startActivity(i);
        }
        catch (ActivityNotFoundException e)
        {
        	String msg = context.getString(R.string.error_market_not_found);
    		String title = context.getString(R.string.error_dialog_title);
    		Utils.AlertOk(context, title, msg);
        }
	}

	private static AlertDialog mActivationDialog = null;
	
	/**
	 * Hands activation to the application singleton together with this app's package name; the
	 * service levels used in this class are 2, 6 and 7.
	 */
	public static void startDeviceActivation(final Context context, int serviceLevel, String extraInfo) {

	    LibApplication app = LibApplication.getInstance();
	    String packageName = context.getPackageName();
		
	    app.startDeviceActivation(context, serviceLevel, extraInfo, packageName);
	}
	
	/**
	 * Logs in and links this device to the user, with each call running in sequence on the calling
	 * thread. Success needs a valid response with a non-empty UserId; the user id and name are
	 * then stored, the device id is connected to that user, and the result is saved through
	 * setDeviceId with an empty device code. The return is true once login succeeds, whatever
	 * setDeviceId returns.
	 */
	public static Boolean login(String username, String password, Context c, DefaultServiceHandler handler) {
		Boolean ret = false;
		AccountService service = new AccountService(handler, c);
		CydarelApplication app = CydarelApplication.getInstance();
		LoginResponse response = service.Login(username, password, app.getSessionId());
		if (response != null && response.IsValid && response.UserId.length() != 0) {
			app.setUserId(response.UserId);
			app.setUser(username);
			DeviceService deviceService = new DeviceService(null, c);
			String deviceActivationCode = app.getDeviceId_2();
			DeviceId r = deviceService.ConnectDeviceToUser(response.UserId, deviceActivationCode, app.getSessionId());
			setDeviceId(r, "");
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Stores the device through DeviceUtil, then registers it with TopCategoryItem even when
	 * storing returned false; the caller gets DeviceUtil's result.
	 */
	public static Boolean setDeviceId(DeviceId device, String deviceCode) {
		CydarelApplication app = CydarelApplication.getInstance();
		Boolean ret = DeviceUtil.setDeviceId(device, deviceCode);
		// Register the device
		TopCategoryItem.getInstance().registerDevice(app);
		return ret;
	}
	
}

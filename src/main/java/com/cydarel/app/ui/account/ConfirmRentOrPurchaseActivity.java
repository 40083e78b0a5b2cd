/*
 * Confirms and completes a rent, a purchase or an "alacarte" subscription for one catalog item,
 * through CommerceService. onCreate wires the terms links and the checkbox that gates the checkout
 * button, then resolves the item and its ContentCost, either from the catalog's current item or by
 * loading them on a background task, and calls finishSetup to fill in the texts. startCCPayment
 * runs the matching completion call off the UI thread and writes the returned payment fields onto
 * the item. The success dialog's OK returns RESULT_OK with a flag extra. mContentChoice (1 rent, 2
 * purchase, 4 alacarte) and mContentCost are shared by every step and decide which branch runs.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.CatalogItem;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.results.CompleteContentAlacarteResult;
import com.cydarel.app.service.results.CompleteContentRentalResult;
import com.cydarel.app.service.results.CompletePurchaseCheckoutResult;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.util.ActivityUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class ConfirmRentOrPurchaseActivity extends Activity {

    /**
     * Intent extra keys read in onCreate: PURCHASE_CHOICE is an int choosing the option, and
     * PURCHASE_ID is the item id as a string, which must parse as an integer when the item is not
     * the catalog's current one.
     */
    public static final String PURCHASE_CHOICE = "PURCHASE_CHOICE";
    public static final String PURCHASE_ID = "PURCHASE_ID";

    /**
     * Selected option: 1 rent, 2 purchase, 4 alacarte. It stays 0 until the extras are read, and a
     * missing or zero extra is turned into 1, so rent is the default.
     */
    int mContentChoice = 0;

    CatalogItem mItem;
    /**
     * Ids returned by isRentBuyService; null means the user has no rent/buy service. Its ServiceId
     * is sent, as a string, with every completion call.
     */
    DeviceServiceIds mSubscriptionIds;
    /**
     * Cost and options for mItem, taken from the item's cached cost or fetched in the background;
     * it stays null when a fetch fails, which makes finishSetup show the failure dialog.
     */
    ContentCost mContentCost;
    private CheckBox mTermsAgree = null;
    /**
     * Mirrors the terms checkbox; it starts false, so checkout is disabled until the user ticks
     * the box.
     */
    private boolean mTermsAccepted = false;
    private Button mCCButton = null;

    TextView mOption;
    TextView mOptionAbout;
    TextView mTopTitle;
    private TextView mTermsText = null;
    private TextView mTermsPurchaseText = null;

    CydarelApplication mApp;

    /**
     * Kept so the anonymous listeners can pass this activity to ActivityUtil.showWebView.
     */
    protected Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mApp = CydarelApplication.getInstance();

        // The theme is chosen only below API 11, and it has to be set before setContentView for
        // the layout to use it.
        if (Build.VERSION.SDK_INT < 11) {
            // Full display mode
            if (DeviceUtil.fullDisplayMode()) {
                setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            } else {
                setTheme(R.style.CustomTheme_Blue);
            }
        }
        setContentView(R.layout.content_rent_or_buy_confirm);

        mCCButton = (Button) findViewById(R.id.cc_checkout_button);

        mCCButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startCCPayment();
            }
        });
        // Starts disabled because mTermsAccepted is still false; only the checkbox listener below
        // enables it.
        mCCButton.setEnabled(mTermsAccepted);

        mTermsPurchaseText = (TextView) findViewById(R.id.terms_agree_purchase_text);
        // Underlined at first to look like a link; OR-ing the flag keeps the other paint flags,
        // and the focus listener later clears only this bit with AND-NOT.
        mTermsPurchaseText.setPaintFlags(mTermsPurchaseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTermsPurchaseText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the purchase terms page in a web view, titled with the purchase terms
                // string.
                ActivityUtil.showWebView(mActivity,
                        mActivity.getString(R.string.terms_purchase_link),
                        mActivity.getString(R.string.terms_agree_purchase));
            }
        });
        mTermsPurchaseText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View viewChange, boolean hasFocus) {
                if (hasFocus) {
                    // Underline while focused
                    mTermsPurchaseText.setPaintFlags(mTermsPurchaseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {

                    // Remove the underline when focus is lost
                    mTermsPurchaseText.setPaintFlags(mTermsPurchaseText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        });
        mTermsText = (TextView) findViewById(R.id.terms_agree_text);
        mTermsText.setPaintFlags(mTermsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mTermsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the general terms page the same way, with its own link and title strings.
                ActivityUtil.showWebView(mActivity,
                        mActivity.getString(R.string.terms_link),
                        mActivity.getString(R.string.terms_agree_link_simple));
            }
        });

        mTermsText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View viewChange, boolean hasFocus) {
                if (hasFocus) {
                    // Underline while focused
                    mTermsText.setPaintFlags(mTermsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {

                    // Remove the underline when focus is lost
                    mTermsText.setPaintFlags(mTermsText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        });

        mTermsAgree = (CheckBox) findViewById(R.id.terms_agree);

        // If the layout has no checkbox, no listener is set, mTermsAccepted never changes, and the
        // checkout button stays disabled.
        if (mTermsAgree != null) {
            mTermsAgree.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button follows the box both ways, so unticking it disables checkout
                    // again.
                    mTermsAccepted = mTermsAgree.isChecked();
                    mCCButton.setEnabled(mTermsAccepted);
                }
            });
        }

        mOption = (TextView) findViewById(R.id.optionTitle);
        mOptionAbout = (TextView) findViewById(R.id.option);
        mTopTitle = (TextView) findViewById(R.id.currentNav);


        // Records a page view for this screen with the application's tracker.
        mApp.getTracker().trackPageView("Account/ContentPurchaseOrRentConfirm");

        // With no rent/buy service the screen only shows a dialog whose OK finishes the activity;
        // the extras are never read, so mContentChoice is still 0 there.
        mSubscriptionIds = mApp.isRentBuyService();
        if (mSubscriptionIds == null) {
            showNeedSubscriptionMessage();
        } else {

            Bundle extras = getIntent().getExtras();
            // Without extras no item or cost is loaded and no dialog appears, so the texts stay as
            // the layout defines them.
            if (extras != null) {

                mContentChoice = extras.getInt(ConfirmRentOrPurchaseActivity.PURCHASE_CHOICE);
                // For example, an intent without PURCHASE_CHOICE gives getInt 0, which becomes 1,
                // and the screen then offers a rental.
                if (mContentChoice == 0) {
                    mContentChoice = 1;
                }

                final String itemId = extras.getString(ConfirmRentOrPurchaseActivity.PURCHASE_ID);
                final Context activity = this;

                Catalog c = Catalog.getInstance();
                CatalogItem currentItem = (CatalogItem) c.getCurrentItem();
                // Reuses the catalog's current item when its Id equals the requested id, so no
                // lookup is needed; any mismatch or null falls through to the background load.
                if (itemId != null && currentItem != null && currentItem.Id.equals(itemId)) {
                    mItem = currentItem;
                    if (mItem.getContentCost() == null) {
                        // The cost request runs off the UI thread. onPostExecute runs on the UI
                        // thread and calls finishSetup whether or not the request worked; an
                        // invalid response leaves mContentCost null, and finishSetup then reports
                        // failure.
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Cost is not loaded.
                                CydarelApplication app = CydarelApplication.getInstance();
                                CommerceService service = new CommerceService(null, (Context) activity);
                                ContentCost response = service.GetContentCost(app.getUserId_2(), itemId,
                                        app.getSessionId());
                                if (response != null && response.IsValid) {
                                    mContentCost = response;
                                    // Caches the cost on the item, so a later visit with the same
                                    // current item takes the no-fetch branch.
                                    mItem.setContentCost(response);

                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                finishSetup();
                            }
                        };
                        task.execute((Void[]) null);
                    } else {
                        mContentCost = mItem.getContentCost();
                        finishSetup();
                    }
                } else {
                    // The item is not the current one; load it and its content cost.

                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            Catalog c = Catalog.getInstance();
                            // Parses itemId as an int (a non-numeric id throws here) and looks it
                            // up in the catalog; if that gives nothing, it falls back to
                            // ContentItem.getContentItem.
                            mItem = (CatalogItem) c.getItem(Integer.parseInt(itemId), 4);
                            if (mItem == null) {
                                mItem = ContentItem.getContentItem(Integer.parseInt(itemId), (Context) activity);
                            }
                            if (mItem != null && mItem.getContentCost() == null) {
                                // Cost is not loaded.
                                CydarelApplication app = CydarelApplication.getInstance();
                                CommerceService service = new CommerceService(null, (Context) activity);
                                ContentCost response = service.GetContentCost(app.getUserId_2(), itemId,
                                        app.getSessionId());
                                if (response != null && response.IsValid) {
                                    mContentCost = response;
                                    mItem.setContentCost(response);
                                    // The item is added to the catalog only after a valid cost was
                                    // fetched for it.
                                    c.addItem(mItem, 4);
                                }
                            } else if (mItem != null) {
                                // An item that already has a cost is used as is, with no network
                                // request.
                                mContentCost = mItem.getContentCost();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Runs on the UI thread; if no item was found by either lookup, the
                            // user sees the failure dialog instead of the confirmation texts.
                            if (mItem == null) {
                                showFailedMessage();
                            } else {
                                finishSetup();
                            }
                        }
                    };
                    task.execute((Void[]) null);

                }
            }
        }
    }

    /**
     * Boolean result extras, each set to true by the matching success handler below, so the caller
     * can tell which kind of payment completed.
     */
    public static final String CONTENT_PURCHASED = "CONTENT_PURCHASED";
    public static final String CONTENT_RENTED = "CONTENT_RENTED";
    public static final String CONTENT_ALACARTE = "CONTENT_ALACARTE";

    /**
     * Finishes without calling setResult, so the caller gets Android's default RESULT_CANCELED; it
     * is used by every failure dialog.
     */
    DialogInterface.OnClickListener mCloseClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };
    /**
     * The OK handlers of the three success dialogs; each returns RESULT_OK with its own flag
     * extra.
     */
    DialogInterface.OnClickListener mCcontentPurchasedClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            contentPurchased();
        }
    };

    DialogInterface.OnClickListener mContentRentedClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            contentRented();
        }
    };

    DialogInterface.OnClickListener mContentAlalcarteClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            contentAlacarte();
        }
    };

    /**
     * Shows an option only when the cost allows it and it is the one chosen. For example, choice 2
     * with ForPurchase false falls through to the failure dialog, and so does choice 1 with
     * ForRent false.
     */
    private void finishSetup() {
        if (mContentCost != null && mContentCost.IsValid) {

            if (mContentCost.ForPurchase && mContentChoice == 2) {

                // Buy Now.
                String buyMessage = String.format(getString(R.string.msg_purchase_now_details),
                        mContentCost.CostToPurchase);
                mTopTitle.setText(getString(R.string.msg_purchase_now_title_confirm));
                mOption.setText(buyMessage);

                String details = String.format(getString(R.string.msg_purchase_now_details_confirm),
                        mContentCost.CostToPurchase, mItem.Name);
                mOptionAbout.setText(details);
            } else if (mContentCost.ForRent && mContentChoice == 1) {
                // Rent Now.
                String rentMessage = String.format(getString(R.string.msg_rent_now_title), mContentCost.LengthToView);
                mTopTitle.setText(rentMessage);

                rentMessage = String.format(getString(R.string.msg_rent_now_title_confirm), mContentCost.LengthToView,
                        mContentCost.DatesToView);
                mOption.setText(rentMessage);

                rentMessage = String.format(getString(R.string.msg_rent_now_details_confirm), mContentCost.CostToView,
                        mItem.Name);
                mOptionAbout.setText(rentMessage);
            } else if (mContentCost.ForSubscription && mContentChoice == 4) {
                // Alacarte Now.
                String alacarteMessage = String.format(getString(R.string.msg_alacarte_now_title),
                        mContentCost.ForSubscriptionLength);
                mTopTitle.setText(alacarteMessage);

                alacarteMessage = String.format(getString(R.string.msg_alacarte_now_title_confirm),
                        mContentCost.ForSubscriptionTo, mContentCost.ForSubscriptionLength);
                mOption.setText(alacarteMessage);

                alacarteMessage = String.format(getString(R.string.msg_alacarte_now_details_confirm),
                        mContentCost.CostToSubscribe, mContentCost.ForSubscriptionLength,
                        mContentCost.ForSubscriptionTo);
                mOptionAbout.setText(alacarteMessage);

            } else {

                showFailedMessage();
            }
        } else {
            showFailedMessage();
        }
    }

    /**
     * Choice 1 gets the rental failure title; any other value (2, 4 or 0) gets the purchase
     * failure title. The message is the same system failure text in both cases, and OK closes the
     * screen.
     */
    void showFailedMessage() {
        String title;
        String msg;

        if (mContentChoice == 1) {
            title = getString(R.string.msg_rent_now_title_failed);
            msg = getString(R.string.msg_rent_now_failed_system);
        } else {
            title = getString(R.string.msg_purchase_now_title_failed);
            msg = getString(R.string.msg_rent_now_failed_system);
        }

        Utils.AlertOkH(this, mCloseClick, title, msg);

    }

    /**
     * Only called from onCreate before the extras are read, so mContentChoice is still 0 and the
     * purchase failure title is the one shown.
     */
    void showNeedSubscriptionMessage() {
        String title;
        String msg;

        if (mContentChoice == 1) {
            title = getString(R.string.msg_rent_now_title_failed);
            msg = getString(R.string.msg_pay_or_rent_service_required);
        } else {
            title = getString(R.string.msg_purchase_now_title_failed);
            msg = getString(R.string.msg_pay_or_rent_service_required);
        }

        Utils.AlertOkH(this, mCloseClick, title, msg);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Tests the same cost flag and choice pairs as finishSetup, so the service call made always
     * matches the option on screen. Each branch shows a progress handler, passes it to
     * CommerceService, and dismisses it in onPostExecute before any dialog appears.
     */
    void startCCPayment() {
        if (mContentCost.ForPurchase && mContentChoice == 2) {

            // Buy Now.
            String msgStatus = getString(R.string.message_processing_payment);

            final DefaultServiceHandler handler = new DefaultServiceHandler(this,
                    msgStatus, true);
            handler.show(true);

            final Activity activity = this;
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Holds the service result from doInBackground until onPostExecute reads it on the
                // UI thread.
                CompletePurchaseCheckoutResult response = null;

                @Override
                protected Void doInBackground(Void... params) {

                    CydarelApplication app = CydarelApplication.getInstance();
                    CommerceService service = new CommerceService(handler, (Context) activity);

                    // A purchase is completed with the user id, the item Id, the session id and
                    // the rent/buy ServiceId.
                    response = service.CompleteContentPurchase(app.getUserId_2(),
                            mItem.Id, app.getSessionId(),
                            Integer.toString(mSubscriptionIds.ServiceId));

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    handler.done((Context) activity);

                    // On success the payment fields are written onto mItem, the same object that
                    // came from the catalog or was added to it, so the new state stays on that
                    // object after this screen closes.
                    if (response != null && response.IsValid) {
                        mItem.PayPurchased = true;
                        mItem.PayPurchasedDate = response.PayPurchasedDate;
                        mItem.PayPerViewServiceId = response.PayPerViewServiceId;
                        mItem.PayPerViewServiceFeeId = response.PayPerViewServiceFeeId;

                        String title = getString(R.string.msg_purchase_now_title_purchased);
                        String msg = String.format(getString(R.string.msg_purchase_now_details_purchased),
                                getString(R.string.title_main));
                        Utils.AlertOkH(activity, mCcontentPurchasedClick, title,
                                msg);
                    } else {
                        String title = getString(R.string.msg_purchase_now_title_failed);
                        String msg;

                        // With no response at all, an empty string takes the place of the server
                        // message in the failure text; otherwise response.Message is inserted.
                        if (response == null) {

                            msg = String.format(getString(R.string.msg_purchase_now_details_failed), "",
                                    getString(R.string.title_main));

                        } else {

                            msg = String.format(getString(R.string.msg_purchase_now_details_failed), response.Message,
                                    getString(R.string.title_main));
                        }

                        Utils.AlertOkH(activity, mCloseClick, title, msg);
                    }
                }
            };
            task.execute((Void[]) null);

        } else if (mContentCost.ForRent && mContentChoice == 1) {
            // Rent Now.

            String msgStatus = getString(R.string.message_processing_payment);

            final DefaultServiceHandler handler = new DefaultServiceHandler(this,
                    msgStatus, true);
            handler.show(true);

            final Activity activity = this;
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                CompleteContentRentalResult response = null;

                @Override
                protected Void doInBackground(Void... params) {

                    CydarelApplication app = CydarelApplication.getInstance();
                    CommerceService service = new CommerceService(handler, (Context) activity);

                    // A rental is completed with the same ids as a purchase; only the service
                    // method differs.
                    response = service.CompleteContentRental(app.getUserId_2(),
                            mItem.Id, app.getSessionId(), Integer.toString(mSubscriptionIds.ServiceId));

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    handler.done((Context) activity);

                    if (response != null && response.IsValid) {
                        // Besides the flag and date, the rental copies the viewing window
                        // (DatesToView and LengthToView into PayPerViewLength) and the service and
                        // fee ids from the response.
                        mItem.PayPerView = true;
                        mItem.PayPerViewDate = response.PayPerViewDate;
                        mItem.DatesToView = response.DatesToView;
                        mItem.PayPerViewLength = response.LengthToView;
                        mItem.PayPerViewServiceId = response.PayPerViewServiceId;
                        mItem.PayPerViewServiceFeeId = response.PayPerViewServiceFeeId;

                        // A successful rental shows the purchase success strings, but its OK
                        // handler returns CONTENT_RENTED.
                        String title = getString(R.string.msg_purchase_now_title_purchased);
                        String msg = String.format(getString(R.string.msg_purchase_now_details_purchased),
                                getString(R.string.title_main));
                        Utils.AlertOkH(activity, mContentRentedClick, title,
                                msg);
                    } else {
                        String title = getString(R.string.msg_rent_now_title_failed);
                        String msg;

                        // A failed rental message has only one placeholder, the server message, or
                        // an empty string when there is no response.
                        if (response == null) {

                            msg = String.format(getString(R.string.msg_rent_now_details_failed),
                                    "");

                        } else {

                            msg = String.format(getString(R.string.msg_rent_now_details_failed), response.Message);
                        }

                        Utils.AlertOkH(activity, mCloseClick, title, msg);
                    }
                }
            };
            task.execute((Void[]) null);

        } else if (mContentCost.ForSubscription && mContentChoice == 4) {
            // Alacarte Now.

            String msgStatus = getString(R.string.message_processing_payment);

            final DefaultServiceHandler handler = new DefaultServiceHandler(this,
                    msgStatus, true);
            handler.show(true);

            final Activity activity = this;
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                CompleteContentAlacarteResult response = null;

                @Override
                protected Void doInBackground(Void... params) {

                    CydarelApplication app = CydarelApplication.getInstance();
                    CommerceService service = new CommerceService(handler, (Context) activity);

                    // Alacarte does not send the item Id; it sends the subscription reference, id
                    // and type ids taken from mContentCost.
                    response = service.CompleteContentAlacarte(app.getUserId_2(),
                            mContentCost.ForSubscriptionReferenceId, mContentCost.ForSubscriptionId,
                            mContentCost.ForSubscriptionTypeId, app.getSessionId(),
                            Integer.toString(mSubscriptionIds.ServiceId));

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    handler.done((Context) activity);

                    if (response != null && response.IsValid) {
                        mItem.PaySubscribed = true;
                        mItem.PaySubscribedDate = response.PaySubscribedDate;
                        mItem.PaySubscribedId = response.PaySubscribedId;
                        // Status "1" is set locally on the item; the response supplies only the
                        // subscription date and id.
                        mItem.PaySubscribedStatus = "1";
                        mItem.PayPerViewServiceId = response.PayPerViewServiceId;
                        mItem.PayPerViewServiceFeeId = response.PayPerViewServiceFeeId;

                        String title = getString(R.string.msg_purchase_now_title_purchased_alacarte);
                        String msg = String.format(getString(R.string.msg_purchase_now_details_purchased_alacarte),
                                getString(R.string.title_main));
                        Utils.AlertOkH(activity, mContentAlalcarteClick, title,
                                msg);
                    } else {
                        String title = getString(R.string.msg_alacarte_now_title_failed);
                        String msg;

                        // A failed alacarte shows its own title and message and takes the same
                        // null-response path as the other two.
                        if (response == null) {

                            msg = String.format(getString(R.string.msg_alacarte_now_details_failed),
                                    "");

                        } else {

                            msg = String.format(getString(R.string.msg_alacarte_now_details_failed), response.Message);
                        }

                        Utils.AlertOkH(activity, mCloseClick, title, msg);
                    }
                }
            };
            task.execute((Void[]) null);

        } else {
            // Reached when the choice and cost flags do not match any option; it shows the generic
            // failure dialog without calling the service.
            showFailedMessage();
        }
    }

    /**
     * Sets RESULT_OK with CONTENT_PURCHASED true before finish, so the result reaches the caller's
     * onActivityResult.
     */
    private void contentPurchased() {
        Intent result = new Intent();
        result.putExtra(CONTENT_PURCHASED, true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Same pattern for a rental, with CONTENT_RENTED as the extra.
     */
    private void contentRented() {
        Intent result = new Intent();
        result.putExtra(CONTENT_RENTED, true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Same pattern for an alacarte subscription, with CONTENT_ALACARTE as the extra.
     */
    private void contentAlacarte() {
        Intent result = new Intent();
        result.putExtra(CONTENT_ALACARTE, true);
        setResult(RESULT_OK, result);
        finish();
    }
}

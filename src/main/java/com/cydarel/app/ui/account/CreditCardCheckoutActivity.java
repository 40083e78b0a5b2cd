/*
 * Collects a card holder's name, card details and billing address, then charges a subscription fee
 * either through a Braintree card nonce or a direct server checkout. onCreate reads the intent
 * extras in setupActivity, loads the country and state lists on a background task, and only then
 * builds the form in setupViews. The purchase button calls processPayment, which validates the
 * fields and then either tokenizes the card, or on a background task sets Braintree up and calls
 * itself again, or charges through CommerceService. When Braintree returns a nonce, its listener
 * calls processPayment with force and skipBraintree set, so that pass goes to the server charge.
 * processPaymentOn, mProcessingHandler, mBraintree and mPaymentProcessor are shared across these
 * calls and their callbacks.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethod;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.StateItem;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.results.PaymentClientToken;
import com.cydarel.app.service.results.ProcessCreditCardPayment;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.CountryItem;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.SubscriptionDescription;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity is also its own dialog click listener, and any click on such a dialog finishes it.
 */
public class CreditCardCheckoutActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * Intent extra keys read in setupActivity; FEE_AMOUNT is a display string put into the
     * agreement text, not a number that is parsed.
     */
    public static final String FEE_AMOUNT = "FEE_AMOUNT";
    public static final String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
    public static final String SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
    private static final String TAG = "CCCheckoutActivity";

    /**
     * Text shown in the agreement when the caller passes no FEE_AMOUNT extra.
     */
    private String mAmountPaid = "USD 11.88";
    /**
     * Zero means the extra was absent; setupActivity replaces a zero id with the settings default
     * and a zero type with 1.
     */
    private int mSubscriptionId = 0;
    private int mSubscriptionType = 0;

    /**
     * Set on the worker thread when a checkout task starts, and cleared in its onPostExecute or
     * when Braintree setup fails; while it is true, processPayment returns at once unless force is
     * set.
     */
    private Boolean processPaymentOn = false;

    private Activity mActivity = null;
    private EditText mFirstNameText = null;
    private EditText mLastNameText = null;

    private Spinner mCardChoice = null;
    private EditText mCardNumberText = null;
    private EditText mCardValidationText = null;
    private Spinner mCardMonth = null;
    private Spinner mCardYear = null;

    private Spinner mAddressCountry = null;
    private EditText mAddress1Text = null;
    private EditText mAddress2Text = null;
    private EditText mCityText = null;
    private TextView mAddressStatePrompt = null;
    private Spinner mAddressState = null;
    private EditText mAddressZipcodeText = null;

    private TextView mPaymentConfirmText = null;
    private CheckBox mPaymentConfirmCheck = null;
    private Button mPaymentConfirm = null;

    private LinearLayout mPurchaseLayout = null;
    private LinearLayout mConfirmLayout = null;

    private ArrayAdapter<String> mStateAdapter = null;
    private ArrayAdapter<String> mCountryAdapter = null;
    private ArrayAdapter<CharSequence> mCardChoiceAdapter = null;
    private ArrayAdapter<CharSequence> mCardYearAdapter = null;
    private ArrayAdapter<CharSequence> mCardMonthAdapter = null;

    /**
     * Raw lists filled on the background thread in onCreate, holding CountryItem and StateItem
     * entries; spinner positions match list indices one to one, which the get*Value helpers rely
     * on.
     */
    private ArrayList mCountries = null;
    private ArrayList mStates = null;

    /**
     * Becomes true only at the end of a successful setupViews; until then onConfigurationChanged
     * does nothing.
     */
    private Boolean mIsLoaded = false;
    /**
     * mBraintree comes from saved state or from the setup callback, and mBraintreeToken stays
     * empty until setup succeeds; the tokenize path needs both.
     */
    private Braintree mBraintree = null;
    private String mBraintreeToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (DeviceUtil.fullDisplayMode()) {
                setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            } else {
                setTheme(R.style.CustomTheme_Blue);
            }
        }

        // Reuses a Braintree instance saved in onSaveInstanceState; on a first launch this yields
        // null and setup is deferred to the first payment attempt.
        mBraintree = Braintree.restoreSavedInstanceState(this, savedInstanceState);
        if (mBraintree != null) {
        }

        // Runs before any view exists because it fills settings and the subscription fields;
        // getExtras is used without a null check, so the launching intent must carry extras.
        setupActivity();

        // Stays visible while the lists load and is dismissed in onPostExecute.
        ProgressDialog dialog = ProgressDialog.show(CreditCardCheckoutActivity.this, "", getString(R.string.loading_navigation), true);
        dialog.show();

        // load countries and states in the background, then set up views
        final ProgressDialog dialogr = dialog;
        final Context activity = this;
        // Loads the lists off the UI thread; the form is built only in onPostExecute, which runs
        // on the UI thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // populate controls
                mCountries = CountryItem.getInstance().getChildren(activity, null, 0, 0);
                mStates = StateItem.getInstance().getChildren(activity, null, 0, 0);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Dismissal errors are swallowed so that the list check and the form setup below
                // still run.
                try {
                    if (dialogr != null) {
                        dialogr.dismiss();
                    }
                } catch (Exception ex) {
                }

                // validate that we have data
                Boolean showError = false;
                // A null or empty list of either kind counts as failure; the alert uses
                // mFailedClick, so the screen closes instead of showing a form with no choices.
                if (mCountries == null) {
                    showError = true;
                } else if (mCountries.size() == 0) {
                    showError = true;
                }
                if (mStates == null) {
                    showError = true;
                } else if (mStates.size() == 0) {
                    showError = true;
                }
                if (showError) {
                    Utils.AlertOkH(activity, mFailedClick, getString(R.string.error_dialog_title), getString(R.string.ui_status_start_failed_settings));
                } else {
                    setupViews();
                }
            }
        };
        task.execute((Void[]) null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Once the form exists, a configuration change calls setupViews again, which re-inflates
        // the layout and recreates every adapter and listener.
        if (mIsLoaded) {
            super.onConfigurationChanged(newConfig);
            setupViews();
        }
    }

    // set activity information
    private void setupActivity() {
        CydarelApplication app = CydarelApplication.getInstance();
        // Fills the settings field that processPayment later reads for PaymentProcessor.
        settings = ServiceSettings.getInstance(app.getApplicationContext());
        Bundle extras = this.getIntent().getExtras();
        String passPaid = extras.getString(FEE_AMOUNT);
        if (passPaid != null) {
            mAmountPaid = passPaid;
        }
        mSubscriptionId = extras.getInt(SUBSCRIPTION_ID);
        mSubscriptionType = extras.getInt(SUBSCRIPTION_TYPE);
        // Type 1 is the fallback when no type extra was passed.
        if (mSubscriptionType == 0) {
            mSubscriptionType = 1;
        }
        if (mSubscriptionId == 0) {
            // DefaultSubscriptionId is held as a string; a value that is not numeric makes
            // parseInt throw NumberFormatException here.
            mSubscriptionId = Integer.parseInt(settings.DefaultSubscriptionId);
        }

        // tracking
        app.getTracker().trackPageView("Account/CreditCardPayment");
    }

    // setup views
    private void setupViews() {
        CydarelApplication app = CydarelApplication.getInstance();
        // Without a logged-in user only an alert is shown; the form is not built and mIsLoaded
        // stays false.
        if (!app.isLoggedIn()) {
            Utils.AlertOkHandler(this, getString(R.string.error_dialog_title), getString(R.string.account_login_required));
        } else {
            setContentView(R.layout.activate_pay_cc);

            // get elements
            mPurchaseLayout = (LinearLayout) findViewById(R.id.purchaseLayout);
            mConfirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);

            // name and card
            mFirstNameText = (EditText) findViewById(R.id.first_name);
            // Name fields are prefilled from the signed-in user's profile; the card and address
            // fields start empty.
            mFirstNameText.setText(app.getUserFirstName());
            mFirstNameText.requestFocus();
            mLastNameText = (EditText) findViewById(R.id.last_name);
            mLastNameText.setText(app.getUserLastName());

            mCardChoice = (Spinner) findViewById(R.id.card_choice);
            mCardNumberText = (EditText) findViewById(R.id.card_number);
            mCardValidationText = (EditText) findViewById(R.id.card_validation_number);
            mCardMonth = (Spinner) findViewById(R.id.card_expiration_month);
            mCardYear = (Spinner) findViewById(R.id.card_expiration_year);

            // address
            mAddressCountry = (Spinner) findViewById(R.id.country_choice);
            mAddress1Text = (EditText) findViewById(R.id.address1);
            mAddress2Text = (EditText) findViewById(R.id.address2);
            mCityText = (EditText) findViewById(R.id.city);
            mAddressState = (Spinner) findViewById(R.id.state_choice);
            mAddressStatePrompt = (TextView) findViewById(R.id.state_choice_label);
            mAddressZipcodeText = (EditText) findViewById(R.id.zipcode);

            // confirmation
            mPaymentConfirmText = (TextView) findViewById(R.id.purchase_status);
            mPaymentConfirm = (Button) findViewById(R.id.purchase_now_button);
            mPaymentConfirmCheck = (CheckBox) findViewById(R.id.payment_agreement);
            mPaymentConfirmCheck.setFocusable(true);
            mPaymentConfirmCheck.setFocusableInTouchMode(true);
            // The purchase button is enabled only while the agreement box is checked, and it
            // starts disabled below.
            mPaymentConfirmCheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mPaymentConfirm.setEnabled(mPaymentConfirmCheck.isChecked());
                }
            });

            // description of purchase
            if (SubscriptionDescription.isTrial(mSubscriptionType)) {
                // this is a trial so don't charge on file
                mPaymentConfirmCheck.setText(String.format(getString(R.string.payment_cc_agreement_trial), mAmountPaid, "USD"));
            } else if (mSubscriptionType == 12) {
                // verifying an existing payment method
                mPaymentConfirmCheck.setText(getString(R.string.payment_cc_onfile));
            } else {
                // normal on file purchase
                mPaymentConfirmCheck.setText(String.format(getString(R.string.payment_cc_agreement), mAmountPaid, "USD"));
            }
            mPaymentConfirm.setEnabled(false);

            // OnClick handlers
            mPaymentConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The first pass has an empty nonce and neither force nor skipBraintree set,
                    // so the Braintree route can be chosen.
                    processPayment("", false, false);
                }
            });

            // cards
            mCardChoiceAdapter = ArrayAdapter.createFromResource(
                    this, R.array.card_choice, android.R.layout.simple_spinner_item);
            mCardChoiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCardChoice.setAdapter(mCardChoiceAdapter);
            mCardChoice.setSelection(0);
            mCardMonthAdapter = ArrayAdapter.createFromResource(
                    this, R.array.card_month, android.R.layout.simple_spinner_item);
            mCardMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCardMonth.setAdapter(mCardMonthAdapter);
            mCardMonth.setSelection(0);
            mCardYearAdapter = ArrayAdapter.createFromResource(
                    this, R.array.card_year, android.R.layout.simple_spinner_item);
            mCardYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCardYear.setAdapter(mCardYearAdapter);
            mCardYear.setSelection(0);

            // load country
            mCountryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            mCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mStateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            mStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            final String defaultCountry = DeviceUtil.getDeviceCountry(this);
            String defaultCountryName = "";
            int selection = 0;
            // The position of the first country whose Id equals the device country becomes the
            // selection, and its name is kept; with the device country third in the list,
            // selection is 2. With no match, position 0 is selected and defaultCountryName stays
            // empty.
            if (mCountries != null) {
                int index = 0;
                Iterator<CountryItem> itr = mCountries.iterator();
                while (itr.hasNext()) {
                    CountryItem item = itr.next();
                    mCountryAdapter.add(item.Name);
                    if (item.Id.equals(defaultCountry)) {
                        selection = index;
                        defaultCountryName = item.Name;
                    }
                    index++;
                }
            }
            mAddressCountry.setAdapter(mCountryAdapter);
            mAddressCountry.setSelection(selection);
            // The listener is attached after the selection is made; when the spinner reports its
            // selection it calls showHideStates for that country.
            mAddressCountry.setOnItemSelectedListener(new OnCountryItemSelectedListener());

            // load states
            if (mStates != null) {
                int index = 0;
                Iterator<StateItem> itr = mStates.iterator();
                while (itr.hasNext()) {
                    StateItem item = itr.next();
                    mStateAdapter.add(item.Name);
                    index++;
                }
            }
            mAddressState.setAdapter(mStateAdapter);
            mAddressState.setSelection(0);

            // verify states for US
            showHideStates(defaultCountryName, defaultCountry);

            // debugging
            if (Constants.Debug()) {
                mCardNumberText.setText("4012888888881881");
                mCardMonth.setSelection(5);
                mCardYear.setSelection(5);
                mCardValidationText.setText("123");

                mAddress1Text.setText("12 Sample Road");
                mAddress2Text.setText("Unit 5");
                mCityText.setText("Springfield");
                mAddressZipcodeText.setText("01234");
                mAddressState.setSelection(3);
            }

            // success
            mIsLoaded = true;
        }
    }

    /**
     * The state spinner and its label are shown only for the country Id "US" and hidden for any
     * other Id, including an empty one from a failed name lookup.
     */
    private void showHideStates(String itemName, String itemValue) {
        if (itemValue == "") {
            itemValue = getCountryValue(itemName);
        }
        if (!itemValue.equals("US")) {
            mAddressState.setVisibility(View.GONE);
            mAddressStatePrompt.setVisibility(View.GONE);
        } else {
            mAddressState.setVisibility(View.VISIBLE);
            mAddressStatePrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the Id at a spinner position, or "" only when the list is null; a position outside
     * the list, such as -1 when nothing is selected, makes ArrayList.get throw.
     */
    private String getCountryValue(int pos) {
        String Id = "";
        if (mCountries != null) {
            CountryItem item = (CountryItem) mCountries.get(pos);
            Id = item.Id;
        }
        return Id;
    }

    /**
     * Same indexing rule as getCountryValue, but returns the display name.
     */
    private String getCountryName(int pos) {
        String Name = "";
        if (mCountries != null) {
            CountryItem item = (CountryItem) mCountries.get(pos);
            Name = item.Name;
        }
        return Name;
    }

    /**
     * Reads the state Id at a spinner position, which works because the state adapter keeps list
     * order.
     */
    private String getStateValue(int pos) {
        String Id = "";
        if (mStates != null) {
            StateItem item = (StateItem) mStates.get(pos);
            Id = item.Id;
        }
        return Id;
    }

    /**
     * Linear search that returns the Id of the first country whose Name matches exactly, or "" if
     * none matches or the list is null.
     */
    private String getCountryValue(String itemName) {
        String itemValue = "";
        if (mCountries != null) {
            int index = 0;
            Iterator<CountryItem> itr = mCountries.iterator();
            while (itr.hasNext()) {
                CountryItem item = itr.next();
                if (item.Name.equals(itemName)) {
                    itemValue = item.Id;
                    break;
                }
                index++;
            }
        }
        return itemValue;
    }

    /**
     * nonce is empty on the first pass, force skips the in-progress guard, and skipBraintree sends
     * the pass straight to the server charge. The button calls it with ("", false, false), the
     * setup callback does the same, and the nonce listener calls it with (nonce, true, true).
     */
    private void processPayment(String nonce, Boolean force, Boolean skipBraintree) {
        if (processPaymentOn && !force) {
            // return if we are already processing
            return;
        }
        String firstName = mFirstNameText.getText().toString();
        if (firstName.length() == 0) {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.type_first_name));
            return;
        }
        String lastName = mLastNameText.getText().toString();
        if (lastName.length() == 0) {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.type_last_name));
            return;
        }

        String cardNumber = mCardNumberText.getText().toString();
        if (cardNumber.length() == 0) {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.type_card_number));
            return;
        }
        String cardValidation = mCardValidationText.getText().toString();
        if (cardValidation.length() == 0) {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.type_card_validation_number));
            return;
        }

        String address1 = mAddress1Text.getText().toString();
        String address2 = mAddress2Text.getText().toString();
        if (address1.length() == 0) {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.type_address1));
            return;
        }
        String city = mCityText.getText().toString();
        if (city.length() == 0) {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.type_city));
            return;
        }
        String zip = mAddressZipcodeText.getText().toString();

        String state = "";
        String countryTouse = getCountryName(mAddressCountry.getSelectedItemPosition());
        // Country Id and state are read from the spinner positions; the state and ZIP code are
        // needed only for "US", and other countries send an empty state.
        String countryValue = getCountryValue(mAddressCountry.getSelectedItemPosition());
        if (countryValue.equals("US")) {
            if (zip.length() == 0) {
                Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.type_zipcode));
                return;
            }
            state = getStateValue(mAddressState.getSelectedItemPosition());
        }
        String stateTouse = state;
        // Disabled before any async work so that repeated taps cannot start a second charge; only
        // a failed server charge enables it again.
        mPaymentConfirm.setEnabled(false);

        // processing message
        CydarelApplication app = CydarelApplication.getInstance();
        String msgStatus = getString(R.string.message_processing_payment);
        // Created once and reused across the passes of one attempt, so the Braintree passes keep
        // the same progress dialog; it is set to null when a checkout ends, so the next attempt
        // creates a new one.
        if (mProcessingHandler == null) {
            mProcessingHandler = new DefaultServiceHandler(this, msgStatus, true);
        }
        mProcessingHandler.show(true); // show progress dialog

        // make the call to process payment
        final String cardChoiceStr, cardYearStr, cardMonthStr;
        // The literal fallbacks apply only if the adapters were never created; otherwise the
        // selected spinner text is used.
        String cardChoice = "Visa";
        if (mCardChoiceAdapter != null) {
            cardChoice = mCardChoiceAdapter.getItem(mCardChoice.getSelectedItemPosition()).toString();
        }
        cardChoiceStr = cardChoice;
        String cardYear = "2011";
        if (mCardYearAdapter != null) {
            cardYear = mCardYearAdapter.getItem(mCardYear.getSelectedItemPosition()).toString();
        }
        cardYearStr = cardYear;
        String cardMonth = "1";
        if (mCardMonthAdapter != null) {
            cardMonth = mCardMonthAdapter.getItem(mCardMonth.getSelectedItemPosition()).toString();
        }
        cardMonthStr = cardMonth;

        // braintree checkout if available
        Boolean braintreeCheckout = false;
        // Braintree is chosen only on a pass with no nonce and without skipBraintree, when
        // settings name processor 2 and both the instance and the token are ready.
        // mPaymentProcessor is copied from settings only here, and the server checkout sends its
        // current value, 0 until such a pass.
        if ((nonce.length() == 0) && (!skipBraintree)) {
            if (settings.PaymentProcessor == 2) {
                mPaymentProcessor = settings.PaymentProcessor;
                if ((mBraintree != null) && (mBraintreeToken.length() > 0)) {
                    braintreeCheckout = true;
                }
            }
        }

        // The method returns right after tokenize; the nonce reaches mPaymentMethodNonceListener,
        // which starts the server pass while the progress dialog is still showing.
        if (braintreeCheckout) {
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(cardNumber)
                    .postalCode(zip)
                    .streetAddress(address1)
                    .cvv(cardValidation)
                    .countryName(countryValue)
                    .region(stateTouse)
                    .expirationMonth(cardMonthStr)
                    .expirationYear(cardYearStr)
                    .firstName(firstName)
                    .lastName(lastName);

            // tokenize the card; the nonce arrives asynchronously in a registered listener
            mBraintree.tokenize(cardBuilder);
            return;
        }

        // non-braintree call
        final Context activity = this;
        // response, msg and waitForBraintree carry results from doInBackground to onPostExecute.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            ProcessCreditCardPayment response = null;
            String msg = "";
            Boolean waitForBraintree = false;

            @Override
            protected Void doInBackground(Void... params) {
                processPaymentOn = true;

                // getting the running app
                CydarelApplication app = CydarelApplication.getInstance();
                CommerceService service = new CommerceService(mProcessingHandler, activity);

                // braintree checkout
                if ((mPaymentProcessor == 2) && ((mBraintree == null) || (mBraintreeToken.length() <= 0))) {
                    // generate client token
                    PaymentClientToken token = service.getClientToken(
                            app.getUserId_2(),
                            app.getSiteId(),
                            settings.PaymentProcessor,
                            app.getSessionId());
                    if ((token != null) && token.IsValid && token.Token.length() > 0) {
                        waitForBraintree = true;
                        Braintree.setup(CreditCardCheckoutActivity.this, token.Token, new Braintree.BraintreeSetupFinishedListener() {
                            @Override
                            public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception error) {
                                // On success the instance and token are stored and both listeners
                                // registered, so the repeated processPayment call now reaches the
                                // tokenize branch.
                                if (setupSuccessful) {
                                    mBraintreeToken = token.Token;
                                    mBraintree = braintree;
                                    mBraintree.addListener(mPaymentMethodNonceListener);
                                    mBraintree.addListener(mOnError);
                                    // process again
                                    processPayment("", false, false);
                                } else {
                                    // On setup failure the error is shown, the progress handler is
                                    // closed and dropped, and the in-progress flag is cleared.
                                    Utils.AlertOk(mActivity, getString(R.string.purchase_confirm_error_title), getString(R.string.try_again) + " " + errorMessage);
                                    if (mProcessingHandler != null) {
                                        mProcessingHandler.done(activity);
                                    }
                                    mProcessingHandler = null;
                                    processPaymentOn = false;
                                }
                            }
                        });
                        // Returning with waitForBraintree set makes onPostExecute skip all result
                        // handling and only clear processPaymentOn.
                        return null;
                    }
                }

                // NON-BRAINTREE checkout
                if (!waitForBraintree) {
                    ccCheckout(nonce);
                }
                return null;
            }

            // Sends every form value, the nonce (empty when Braintree is not used), a fixed USD
            // currency and mPaymentProcessor to the server; the service's status text is kept as
            // the error message used when no response comes back.
            private void ccCheckout(String nonce) {
                // getting the running app
                CydarelApplication app = CydarelApplication.getInstance();

                // make the call to process payment
                CommerceService service = new CommerceService(mProcessingHandler, activity);
                response = service.CCCheckoutForSiteAndNonce(
                        app.getUserId_2(),
                        Integer.toString(mSubscriptionId),
                        app.getSessionId(),
                        cardChoiceStr,
                        cardNumber,
                        cardValidation,
                        cardMonthStr,
                        cardYearStr,
                        firstName,
                        "",
                        lastName,
                        "",
                        address1,
                        address2,
                        city,
                        stateTouse,
                        zip,
                        countryValue,
                        "USD",
                        nonce,
                        mPaymentProcessor);
                msg = service.mStatusInfo;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A valid response closes the progress dialog and shows a success alert chosen by
                // subscription type, with the amount and transaction id; confirming it runs
                // mSuccessClick. Otherwise the button is enabled again and response.Message, or
                // the service status text if response is null, is shown.
                if (!waitForBraintree) {
                    if (mProcessingHandler != null) {
                        mProcessingHandler.done(activity);
                    }
                    mProcessingHandler = null;

                    if ((response != null) && (response.IsValid)) {
                        if (SubscriptionDescription.isTrial(mSubscriptionType)) {
                            msg = String.format(getString(R.string.purchase_confirm_success_trial), response.Amount, response.TransactionId);
                        } else if (mSubscriptionType == 12) {
                            msg = String.format(getString(R.string.purchase_confirm_success_validation), response.TransactionId);
                        } else {
                            msg = String.format(getString(R.string.purchase_confirm_success), response.Amount, response.TransactionId);
                        }
                        Utils.AlertOkH(mActivity, mSuccessClick, getString(R.string.purchase_confirm_success_title), msg);
                    } else {
                        // re-enable for payment confirm
                        mPaymentConfirm.setEnabled(true);

                        // show error
                        if (response != null) {
                            msg = response.Message;
                        }
                        Utils.AlertOk(mActivity, getString(R.string.purchase_confirm_error_title), msg);
                    }
                }
                processPaymentOn = false;
            }
        };
        task.execute((Void[]) null);
    }

    /**
     * On every country change, toggles the state picker using the Id at the new position.
     */
    private class OnCountryItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            String countryValue = getCountryValue(pos);
            showHideStates(parent.getItemAtPosition(pos).toString(), countryValue);
        }

        public void onNothingSelected(AdapterView parent) {
        }
    }

    // save instance
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Braintree's state is saved so that restoreSavedInstanceState in onCreate can give back
        // the same instance after the activity is recreated.
        super.onSaveInstanceState(outState);
        if (mBraintree != null) {
            mBraintree.onSaveInstanceState(outState);
        }
    }

    // on resume
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the two listeners added in the setup callback; an exception here is
            // logged and ignored so destruction finishes.
            if (mBraintree != null) {
                mBraintree.removeListener(mPaymentMethodNonceListener);
                mBraintree.removeListener(mOnError);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Failed in onPostExecute: " + ex.toString());
            // ignore
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish();
    }

    // on click handler for error/success popup
    DialogInterface.OnClickListener mFailedClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    // our definition of a service
    ServiceSettings settings = null;

    // status handler
    DefaultServiceHandler mProcessingHandler = null;

    // payment processor
    int mPaymentProcessor = 0;

    // on click handler
    DialogInterface.OnClickListener mSuccessClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            CydarelApplication.getInstance();

            // return the payment result
            Intent result = new Intent();
            result.putExtra("FEE_PAID", true);
            setResult(RESULT_OK, result);
            finish();
        }
    };

    // braintree transaction listener
    Braintree.PaymentMethodCreatedListener mPaymentMethodCreatedListener = new Braintree.PaymentMethodCreatedListener() {
        @Override
        public void onPaymentMethodCreated(PaymentMethod paymentMethod) {
            String nonce = paymentMethod.getNonce();

            // charge using the generated nonce
            processPayment(nonce, true, true);
        }
    };

    // braintree transaction for nonce
    // this is called asynchronously
    Braintree.PaymentMethodNonceListener mPaymentMethodNonceListener = new Braintree.PaymentMethodNonceListener() {
        @Override
        public void onPaymentMethodNonce(String nonce) {
            // charge using the generated nonce
            processPayment(nonce, true, true);
        }
    };

    // for error handling with Braintree
    Braintree.ErrorListener mOnError = new Braintree.ErrorListener() {
        @Override
        public void onUnrecoverableError (Throwable throwable) {
            if (mProcessingHandler != null) {
                mProcessingHandler.show(false);
            }
            mProcessingHandler = null;
            Utils.AlertOk(mActivity, getString(R.string.purchase_confirm_error_title), throwable.getMessage());
        }

        @Override
        public void onRecoverableError(ErrorWithResponse error) {
            String msg = error.getMessage();
            if (mProcessingHandler != null) {
                mProcessingHandler.show(false);
            }
            mProcessingHandler = null;
            Utils.AlertOk(mActivity, getString(R.string.purchase_confirm_error_title), msg);
        }
    };

}

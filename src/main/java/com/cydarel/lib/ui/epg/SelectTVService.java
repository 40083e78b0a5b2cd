/*
 * Lets the user choose a device, one of their saved TV services, a country, a language and postal
 * code, and then a provider offered for those, and either returns the choice to the caller or
 * first opens a channel list screen. onCreate reads the intent extras and setupViews builds the
 * screen, hides most widgets and starts a background load of devices, countries and the user's
 * saved services. Filling the spinners sets off a chain of selections: service, then country, then
 * a culture fetch, then a provider lookup. Each step writes the shared mSelected* fields that the
 * next step and the result intent read. Network calls run in AsyncTasks, each paired with a
 * DefaultServiceHandler that is shown before the task and closed in onPostExecute.
 */
package com.cydarel.lib.ui.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.CountryCultureItem;
import com.cydarel.lib.data.CountryItem;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.data.epg.TVService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.epg.UserTVServiceList;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The result intent carries OldTVServiceId (the service the user already had), TVServiceId (the
 * provider chosen), DeviceId and Locale (the culture id). Channels is added only when the channel
 * list screen was used.
 */
public class SelectTVService extends Activity {
    /**
     * Boolean extra: when true, submitting opens SelectChannelList before returning; when false,
     * the result is returned at once.
     */
    public static final String SELECT_CHANNELS = "SELECT_CHANNELS";
    /**
     * String extra with a device id; when it equals the device registered in LibApplication, the
     * device list is not fetched.
     */
    public static final String SELECT_DEVICE = "SELECT_DEVICE";
    private static final String TAG = "SelectTVService";
    /**
     * Holds either the fetched device list or only the one device passed in the intent; the device
     * spinner's positions line up with this list.
     */
    private ArrayList<DeviceId> userDevices = null;
    private ArrayList<CountryItem> mCountries = null;
    private ArrayList<CountryCultureItem> mCultures = null;
    private ArrayList<TVService> mTVServices = null;
    /**
     * Providers for the current country, culture and postal code; each lookup or cache hit
     * replaces it.
     */
    private ArrayList<TVService> mTVServicesOptions = null;
    DeviceId mSelectedDevice = null;
    TVService mSelectedService = null;
    TVService mSelectedServiceOption = null;
    CountryItem mSelectedCountry = null;
    CountryCultureItem mSelectedCulture = null;
    /**
     * The id strings start empty and are tested with length(), so "" means nothing is selected
     * yet.
     */
    String mSelectedDeviceId = "";
    String mSelectedServiceId = "";
    String mSelectedServiceOptionId = "";
    String mSelectedCountryId = "";
    String mSelectedCultureId = "";
    private boolean mSelectChannels = false;
    /**
     * Stays true until the first load has filled the spinners; the culture listener and the postal
     * code focus listener ignore events until then.
     */
    Boolean isLoading = true;
    /**
     * Caches provider lists under the key "country^culture^zip"; only non-empty results are
     * stored.
     */
    HashMap<String, ArrayList<TVService>> mTVServicesOptionsMap = new HashMap<String, ArrayList<TVService>>();
    
    
    /**
     * Request code for SelectChannelList; onActivityResult acts only on results with this code.
     */
    public static final int SELECT_TV_SERVICE = 2000;
    
    Spinner devices;
    Spinner tvService;
    Spinner country;
    Spinner language;
    EditText postalCode;
    TextView postalCodePrompt;
    TextView languagePrompt;
    Spinner serviceProvider;
    TextView serviceProviderPrompt;
    TextView countryPrompt;
    LinearLayout deviceLayout;
    LinearLayout tvServiceLayout;
    Button selectProvider;
    Button tvServiceDelete;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		Log.d(TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		if (i != null)
		{
			mSelectChannels = i.getBooleanExtra(SELECT_CHANNELS, false);
			// A missing extra becomes "" so the length check below and later string use do not
			// meet null.
			mSelectedDeviceId = i.getStringExtra(SELECT_DEVICE);
			if (mSelectedDeviceId == null)
				mSelectedDeviceId = "";
			
			if (mSelectedDeviceId.length() > 0)
			{
				// Check global Application to see if a device was registered and equal
				LibApplication app = LibApplication.getInstance();
				DeviceId currentDevice = app.getDeviceIdObject();
				// The passed device is reused only when its id matches the device the application
				// has registered; mSelectedDevice being non-null then tells the background task to
				// skip the device fetch.
				if (currentDevice != null && currentDevice.DeviceId != null &&
					currentDevice.DeviceId.equals(mSelectedDeviceId))
				{
					mSelectedDevice = currentDevice;
					Log.d(TAG, "onCreate currentDevice is selected device: " + mSelectedDeviceId);
				}
			}
			
		}
		
		if (android.os.Build.VERSION.SDK_INT >= 11)
        {
        }

		setupViews();
	}
	
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Inflates the layout and wires every widget. It runs from onCreate and again after a
	 * successful delete, so each call reloads all data from the services. The mSelected* fields
	 * keep their values between calls.
	 */
	private void setupViews()
	{
		Log.d(TAG, "setupViews called");
		setContentView(R.layout.select_tv_service);

		postalCode = (EditText) findViewById(R.id.postalCode);
		postalCode.setVisibility(View.GONE);
		// Leaving the postal code field reruns selectCulture with the current culture, so the
		// provider lookup uses the newly typed code.
		postalCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                	if (!isLoading)
                	{
                		selectCulture(mSelectedCulture);
                	}
                }
            }
        });
		
		selectProvider = (Button) findViewById(R.id.selectProvider);
		selectProvider.setEnabled(false);
		selectProvider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitProvider();
			}
		});
		// The button label matches the mode: previewing channels first or submitting straight
		// away.
		if (mSelectChannels)
			selectProvider.setText(R.string.preview_channels);
		else
			selectProvider.setText(R.string.submit_channels);
		
		tvServiceDelete = (Button) findViewById(R.id.tvServiceDelete);
		tvServiceDelete.setEnabled(false);
		tvServiceDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passing false only asks for confirmation; the dialog listener calls back with
				// true to delete.
				deleteService(false);
			}
		});
		
		deviceLayout = (LinearLayout) findViewById(R.id.deviceLayout);
		deviceLayout.setVisibility(View.GONE);
		tvServiceLayout = (LinearLayout) findViewById(R.id.tvServiceLayout);
		tvServiceLayout.setVisibility(View.GONE);

		devices = (Spinner) findViewById(R.id.devices);
		devices.setOnItemSelectedListener(new OnDeviceItemSelectedListener());
		devices.setVisibility(View.GONE);
		
		tvService = (Spinner) findViewById(R.id.tvService);
		tvService.setOnItemSelectedListener(new OnTVServiceItemSelectedListener());
		country = (Spinner) findViewById(R.id.country);
		country.setOnItemSelectedListener(new OnCountryItemSelectedListener());
		country.setVisibility(View.GONE);
		
		language = (Spinner) findViewById(R.id.language);
		language.setOnItemSelectedListener(new OnCultureItemSelectedListener());
		language.setVisibility(View.GONE);
		
		serviceProvider = (Spinner) findViewById(R.id.serviceProvider);
		serviceProvider.setVisibility(View.GONE);
		serviceProvider.setOnItemSelectedListener(new OnTVServiceOptionsItemSelectedListener());
		
		postalCodePrompt = (TextView) findViewById(R.id.postalCodePrompt);
		postalCodePrompt.setVisibility(View.GONE);
		languagePrompt = (TextView) findViewById(R.id.languagePrompt);
		languagePrompt.setVisibility(View.GONE);
		serviceProviderPrompt = (TextView) findViewById(R.id.serviceProviderPrompt);
		serviceProviderPrompt.setVisibility(View.GONE);
		countryPrompt = (TextView) findViewById(R.id.countryPrompt);
		countryPrompt.setVisibility(View.GONE);
		
        String msgStatus = getString(R.string.loading_navigation);
        // The handler shows a progress dialog now; it is also passed to the service calls, and
        // done() in onPostExecute closes it.
        final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true);
        handler.show(true);
        final SelectTVService activity = this;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            Boolean loginSuccess = false;
            String msg = "";
            @Override
            protected Void doInBackground(Void... params) {
            	
        		// If passed in device, then use, otherwise get user devices
            	if (mSelectedDevice == null)
            	{
	            	// Runs only when onCreate found no matching registered device.
	            	DeviceService service = new DeviceService(handler,activity);
	    			// Fetches the user's cloud antenna devices of any status.
	    			userDevices = service.getUserDevices(DeviceId.DeviceTypeCloudAntenna, DeviceId.DeviceStatusAll, 1, 1000);
            	}
            	else
            	{
            		// Setup user devices with send device
            		userDevices = new ArrayList<DeviceId>();
            		userDevices.add(mSelectedDevice);
            	}
    			
    			mCountries = CountryItem.getInstance().getChildren(activity, handler, 0, 0);
    			
    			// Loads the user's saved TV services; the list may be null or empty, and the setup
    			// methods return early in that case.
    			UserTVServiceList tvservice = new UserTVServiceList(handler,activity);
    			mTVServices = tvservice.GetUserTVServiceList();
    			
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	//Display results
            	setupDevices();
            	// The order matters: setupDevices copies the device's TVServiceId into
            	// mSelectedServiceId, which setupTVServices then uses to preselect. setupCountries
            	// only starts the country chain itself when there are no saved services; otherwise
            	// selectService does it from the service's locale.
            	setupCountries();
            	setupTVServices();
            	handler.done(activity);
                // Selection listeners react only after loading is done
                isLoading = false;
            }
        };
        task.execute((Void[])null);
		
	}
	
	/**
	 * Picks the device to use and fills the device spinner. The picker is shown only when the
	 * registered device is not in the list.
	 */
	private void setupDevices()
	{
		if (userDevices == null || userDevices.size() == 0)
			return;
		
		boolean found = false;
    	// Check global Application to see if a device was registered and equal
		LibApplication app = LibApplication.getInstance();
		DeviceId currentDevice = app.getDeviceIdObject();
		
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	String currentId = (currentDevice != null) ? currentDevice.DeviceId : null;
    	Iterator<DeviceId> itr = userDevices.iterator();
    	while(itr.hasNext())
    	{
    		DeviceId child = itr.next();
    		Log.d(TAG, "setupDevices " + child.DeviceId + " current: " + currentId);
    		// On a match the loop stops before adding that device, and the spinner stays hidden.
    		// With no match every device is added in order, so spinner positions equal userDevices
    		// indexes.
    		if (child.DeviceId.equals(currentId))
    		{
    			found = true;
    			mSelectedDevice = child;
    			break;
    		}
    		adapter.add(child.DeviceName);
    	}
    	
    	if (mSelectedDevice == null)
    	{
    		// Example: with no registered device, the first device in the list is used and the
    		// picker is shown so the user can change it.
    		mSelectedDevice = userDevices.get(0);
    	}
    	
    	devices.setAdapter(adapter);
    	
    	// selectDevice sets mSelectedServiceId from this device before setupTVServices runs.
    	selectDevice(mSelectedDevice);
    	if (!found)
    	{
    		deviceLayout.setVisibility(View.VISIBLE);
    		devices.setVisibility(View.VISIBLE);
    	}
	}
	
	private DeviceId getDeviceValue(int pos)
	{
    	// Positions past the end give null, which selectDevice ignores.
    	if (userDevices != null && pos <= userDevices.size()-1)
    	{
    		return userDevices.get(pos);
    	}
    	return null;
	}
	
	/**
	 * Fills the country spinner and preselects the country that DeviceUtil reports for this
	 * device. If several items share that id, the last one wins. With no match, the first country
	 * is used.
	 */
	private void setupCountries()
	{
		if (mCountries == null || mCountries.size() == 0)
			return;
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	int selection = 0;
    	Iterator<CountryItem> itr = mCountries.iterator();
    	String defaultCountry = DeviceUtil.getDeviceCountry(this);
    	int index = 0;
    	while(itr.hasNext())
    	{
    		CountryItem item = itr.next();
    		adapter.add(item.Name);
    		
    		if (item.Id.equals(defaultCountry))
    		{
    			selection = index;
    			mSelectedCountry = item;
    		}
    		
    		index++;
    	}

    	if (mSelectedCountry == null)
    	{
    		mSelectedCountry = mCountries.get(0);
    	}
    	
    	country.setAdapter(adapter);
    	country.setSelection(selection);
		
		if (mTVServices == null || mTVServices.size() == 0)
		{
			// Only reached when the user has no saved services; otherwise selectService picks the
			// country from the service locale.
			selectCountry(mSelectedCountry);
		}
	}
	
	private CountryItem getCountryValue(int pos)
	{
    	if (mCountries != null && pos <= mCountries.size()-1)
    	{
    		return mCountries.get(pos);
    	}
    	return null;
	}
	
	/**
	 * Matches on the country Id, not the display name. Returns null when nothing matches, and
	 * selectCountry then does nothing.
	 */
	private CountryItem getCountryItem(String itemName)
	{
		if (mCountries != null)
		{
			Iterator<CountryItem> itr = mCountries.iterator();
	    	int index = 0;
	    	while(itr.hasNext())
	    	{
	    		CountryItem item = itr.next();
	    		if (item.Id.equals(itemName))
	    		{
	    			return item;
	    		}
	    		
	    		index++;
	    	}
		}
    	
    	return null;
	}
	
	/**
	 * Returns the list index of the country with this Id, or -1, in which case selectCountry
	 * leaves the spinner as it is.
	 */
	private int getCountryPos(String itemName)
	{
		if (mCountries != null)
		{
			Iterator<CountryItem> itr = mCountries.iterator();
	    	int index = 0;
	    	while(itr.hasNext())
	    	{
	    		CountryItem item = itr.next();
	    		if (item.Id.equals(itemName))
	    		{
	    			return index;
	    		}
	    		
	    		index++;
	    	}
		}
    	
    	return -1;
	}
	
	/**
	 * Fills the language spinner for the country just fetched. It preselects the culture whose Id
	 * equals mSelectedCultureId (the saved service's Lang or an earlier pick), falls back to the
	 * first culture, and then calls selectCulture directly to start the provider lookup.
	 */
	private void setupCultures()
	{
		if (mCultures == null || mCultures.size() == 0)
			return;
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	int selection = 0;
    	Iterator<CountryCultureItem> itr = mCultures.iterator();
    	int index = 0;
    	while(itr.hasNext())
    	{
    		CountryCultureItem item = itr.next();
    		adapter.add(item.Name);
    		
    		if (item.Id.equals(mSelectedCultureId))
    		{
    			selection = index;
    			mSelectedCulture = item;
    		}
    		index++;
    		
    	}
    	
    	if (mSelectedCulture == null)
    	{
    		mSelectedCulture = mCultures.get(0);
    	}
    	
    	language.setAdapter(adapter);
    	language.setSelection(selection);
    	
    	selectCulture(mSelectedCulture);
	}
	
	private CountryCultureItem getCultureValue(int pos)
	{
    	if (mCultures != null && pos <= mCultures.size()-1)
    	{
    		return mCultures.get(pos);
    	}
    	return null;
	}

	
	/**
	 * Fills the saved service spinner and preselects the service whose Id equals
	 * mSelectedServiceId, which came from the selected device, else the first service.
	 * selectService then drives the country and culture chain.
	 */
	private void setupTVServices()
	{
		if (mTVServices == null || mTVServices.size() == 0)
			return;
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	int selection = 0;
    	Iterator<TVService> itr = mTVServices.iterator();
    	int index = 0;
    	while(itr.hasNext())
    	{
    		TVService item = itr.next();
    		adapter.add(item.Name);
    		
    		if (item.Id.equals(mSelectedServiceId))
    		{
    			selection = index;
    			mSelectedService = item;
    		}
    		
    		index++;
    	}
    	
    	if (mSelectedService == null)
    	{
    		mSelectedService = mTVServices.get(0);
    	}
    	
    	tvService.setAdapter(adapter);
    	tvService.setSelection(selection);
    	
    	selectService(mSelectedService);
	}
	
	/**
	 * Returns null past the end, and selectService then hides the service section and disables
	 * delete.
	 */
	private TVService getTVServiceValue(int pos)
	{
    	if (mTVServices != null && pos <= mTVServices.size()-1)
    	{
    		return mTVServices.get(pos);
    	}
    	return null;
	}
	
	/**
	 * Fills the provider spinner. It preselects the provider whose Id equals the user's current
	 * service id, so an existing provider shows first; otherwise the first provider is used.
	 * Selecting it enables the submit button.
	 */
	private void setupTVServicesOptions()
	{
		if (mTVServicesOptions == null || mTVServicesOptions.size() == 0)
			return;
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	int selection = 0;
    	Iterator<TVService> itr = mTVServicesOptions.iterator();
    	int index = 0;
    	while(itr.hasNext())
    	{
    		TVService item = itr.next();
    		adapter.add(item.Name);
    		
    		if (item.Id.equals(mSelectedServiceId))
    		{
    			selection = index;
    			mSelectedServiceOption = item;
    			
    		}
    		
    		index++;
    	}
    	
    	if (mSelectedServiceOption == null)
    	{
    		mSelectedServiceOption = mTVServicesOptions.get(0);
    	}
    	
    	serviceProvider.setAdapter(adapter);
    	serviceProvider.setSelection(selection);
    	
    	selectServiceOptions(mSelectedServiceOption);
	}
	
	private TVService getTVServiceOptionsValue(int pos)
	{
		try
		{
			// The bounds check and the catch both end in null, which selectServiceOptions ignores.
			if (mTVServicesOptions != null && (mTVServicesOptions.size()-1 >= pos))
			{
				return mTVServicesOptions.get(pos);
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "getTVServiceOptionsValue error: " + e.toString(), e);
		}
		return null;
	}
	
	// Called when device selected
	private void selectDevice(DeviceId item)
	{
		if (item != null)
		{
			Log.d(TAG, "selectDevice: " + item.DeviceId);
			mSelectedDevice = item;
			mSelectedDeviceId = item.DeviceId;
			// This is what setupTVServices and setupTVServicesOptions match against to preselect.
			mSelectedServiceId = item.TVServiceId;
			
		}
	}
	
	// Called when tv service selected
	private void selectService(TVService item)
	{
		if (item == null)
		{
			tvServiceLayout.setVisibility(View.GONE);
			tvServiceDelete.setEnabled(false);
		}
		else
		{
			tvServiceDelete.setEnabled(true);
			mSelectedService = item;
			mSelectedServiceId = item.Id;
			mSelectedCultureId = item.Lang;
			
			// Locale is formatted as country^zip code
			String[] info = item.TVServiceLocale.split("\\^");
			String country = "US";
			String zipCode = "";
			if (info.length > 0)
				country = info[0];
			
			if (info.length > 1)
				zipCode = info[1];
			
			// The postal code is set before selectCountry, because the culture step later reads it
			// to decide whether to look up providers. selectCountry clears it again for countries
			// other than US and CA.
			postalCode.setText(zipCode);
			
			CountryItem countryItem = getCountryItem(country);

			selectCountry(countryItem);
			
			
			
			tvServiceLayout.setVisibility(View.VISIBLE);

		}

	}
	
	// Called when country selected
	private void selectCountry(CountryItem item)
	{
		if (item != null)
		{
			countryPrompt.setVisibility(View.VISIBLE);
			country.setVisibility(View.VISIBLE);
		
			if (!item.Id.equals("US") && !item.Id.equals("CA"))
			{
				postalCode.setVisibility(View.GONE);
				postalCodePrompt.setVisibility(View.GONE);
				postalCode.setText("");
				
				// On select this country, the spinner below in list always has focus
				country.setNextFocusDownId(R.id.language);
				language.setNextFocusUpId(R.id.country);
			}
			else
			{
				postalCode.setVisibility(View.VISIBLE);
				postalCodePrompt.setVisibility(View.VISIBLE);
				
				// On select this country, the postal code field should have focus
				country.setNextFocusDownId(R.id.postalCode);
				language.setNextFocusUpId(R.id.postalCode);
				
				// Only in debug builds: a blank postal code is prefilled so lookups can run
				// without typing.
				if (Constants.Debug() && postalCode.getText().length() == 0)
				{
					postalCode.setText("92101");
				}
			}
			
			mSelectedCountryId = item.Id;
			mSelectedCountry = item;
			
			// Keeps the spinner in step when the country came from a service locale rather than
			// from the spinner.
			int countrySelect = getCountryPos(item.Id);
			if (countrySelect >= 0)
			{
				country.setSelection(countrySelect);
			}

	        String msgStatus = getString(R.string.loading_navigation);
	        final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true);
	        handler.show(true);
	        final SelectTVService activity = this;
	        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
	            Boolean loginSuccess = false;
	            String msg = "";
	            @Override
	            protected Void doInBackground(Void... params) {
	            	

	        			
	        			// Written on the background thread and read by setupCultures in
	        			// onPostExecute on the UI thread.
	        			mCultures = CountryCultureItem.getInstance(mSelectedCountryId).getChildren(activity, handler, 0, 0);
	        			
	                return null;
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	            	//Display results
	            	setupCultures();
	            	handler.done(activity);
	            }
	        };
	        task.execute((Void[])null);
			
			
		}

	}
	
	/**
	 * Records the culture and then decides whether a provider lookup can run. For US or CA, a
	 * blank postal code stops here: the field gets focus and the provider row is hidden. All other
	 * cases build the cache key and use the cache or the service.
	 */
	private void selectCulture(CountryCultureItem item)
	{
		if (item != null)
		{
			Log.d(TAG, "selectCulture: " + item.Id);
			language.setVisibility(View.VISIBLE);
			languagePrompt.setVisibility(View.VISIBLE);
			mSelectedCultureId = item.Id;
			mSelectedCulture = item;
			
			final String zipCode = postalCode.getText().toString();
			
			if ((mSelectedCountryId.equals("US") || mSelectedCountryId.equals("CA")) && zipCode.length() == 0)
			{
				// Highlight and focus on the post code if blank
				postalCode.requestFocus();
				showServiceProvider(false);
			}
			else
			{
				
				// Example: country "CA", culture id "xx" and zip "H2X" give "CA^xx^H2X". Other
				// countries have a blank zip, so their key ends in "^".
				final String key = String.format("%s^%s^%s", mSelectedCountryId, mSelectedCultureId, zipCode);
				
				if (mTVServicesOptionsMap.containsKey(key))
				{
					mTVServicesOptions = mTVServicesOptionsMap.get(key);
					setupTVServicesOptions();
				}
				else
				{

			        String msgStatus = getString(R.string.loading_navigation);
			        final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true);
			        handler.show(true);
			        final SelectTVService activity = this;
			        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			            @Override
			            protected Void doInBackground(Void... params) {
			            	
			    			UserTVServiceList tvservice = new UserTVServiceList(handler,activity);
			    			mTVServicesOptions = tvservice.GetTVServiceList(mSelectedCountryId, mSelectedCultureId, zipCode);
			    			
			    			// Empty results are not cached, so choosing the same combination again
			    			// repeats the lookup.
			    			if (mTVServicesOptions != null && mTVServicesOptions.size() > 0)
			    			{
			    				mTVServicesOptionsMap.put(key, mTVServicesOptions);
			    			}
			    			
			                return null;
			            }

			            @Override
			            protected void onPostExecute(Void result) {

			            	// An empty or null result hides the provider spinner and disables
			            	// submit; setupTVServicesOptions then returns early.
			            	if (mTVServicesOptions == null || mTVServicesOptions.size() == 0)
			            		showServiceProvider(false);
			            	setupTVServicesOptions();
			            			
			                // Dismiss the progress dialog
			            	handler.done(activity);
			            }
			        };
			        task.execute((Void[])null);

			       
				}			
				
			}
			
			

		}
	}
	
	// Called when tv service option picked 
	private void selectServiceOptions(TVService item)
	{
		if (item != null)
		{
			showServiceProvider(true);
			mSelectedServiceOption = item;
			mSelectedServiceOptionId = item.Id;
		}
	}
	
	/**
	 * The submit button is enabled only while the provider row is shown.
	 */
	private void showServiceProvider(boolean show)
	{
		if (show)
		{
			serviceProvider.setVisibility(View.VISIBLE);
			serviceProviderPrompt.setVisibility(View.VISIBLE);
			selectProvider.setEnabled(true);
		}
		else
		{
			serviceProvider.setVisibility(View.GONE);
			serviceProviderPrompt.setVisibility(View.GONE);
			selectProvider.setEnabled(false);
		}
	}
	
	/**
	 * Runs in two phases: confirm false shows a yes/no dialog, and its listener calls back with
	 * true to delete the current saved service. It does nothing when no service is selected.
	 */
	private void deleteService(boolean confirm)
	{
		if (mSelectedServiceId.length() == 0)
			return;
		
        if (!confirm)
        {
        	// Alert for yes or no.
        	Utils.AlertYesNoH(this, mDeleteService, "", getString(R.string.tv_service_delete_confirm));
        }
        else
        {
			// The id is copied to a final local so the background thread deletes the service that
			// was selected when the user confirmed.
			final String serviceId = mSelectedServiceId;
	        String msgStatus = getString(R.string.loading_navigation);
	        final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true);
	        handler.show(true);
	        final SelectTVService activity = this;
	        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
	            BaseResponse response;
	            @Override
	            protected Void doInBackground(Void... params) {
	            	

	    			
	    			UserTVServiceList tvservice = new UserTVServiceList(handler,activity);
	    			response = tvservice.DeleteTVServiceForUser(serviceId);
	    			
	                return null;
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	            	//Display results
	            	
	            	if (response != null)
	            	{
		            	if (response.IsValid)
		            	{
		            		// After a successful delete the whole screen is rebuilt and every list
		            		// is reloaded from the services.
		            		setupViews();
		            	}
		            	else
		            	{
		            		Utils.AlertOk(activity, getString(R.string.error_dialog_title), response.Message);
		            	}
	            	}
	            	else
	            	{
	            		// Alert for error
	            		Utils.AlertOk(activity, getString(R.string.error_dialog_title), getString(R.string.ui_status_error));
	            	}
	            	handler.done(activity);
	            }
	        };
	        task.execute((Void[])null);
			

        }
	}
	
	/**
	 * Only the positive button leads to the delete; any other button does nothing.
	 */
	DialogInterface.OnClickListener mDeleteService = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which) 
        {
            // Determine what was clicked to figure out what to do.
            if (which == DialogInterface.BUTTON_POSITIVE)       // yes
            {
            	// Yes to delete and calls this routine with different confirm so that does the delete
            	deleteService(true);
            }

            // No is default so no processing needed
         }
    };
	
	/**
	 * With a provider chosen, it either opens SelectChannelList and waits for its result, or
	 * returns the choice at once. With no provider, it returns RESULT_CANCELED.
	 */
	private void submitProvider()
	{
		if (mSelectedServiceOptionId.length() > 0)
		{

			if (mSelectChannels)
			{
				// Now pull up the edit channel screen and then return after done. We need here
				// to select the new tv service and device id
			    Intent i = new Intent(this, SelectChannelList.class);
			    // OldTVServiceId is the service the user already had and TVServiceId is the newly
			    // chosen provider; both screens use the same extra names.
			    i.putExtra("OldTVServiceId", mSelectedServiceId);
			    i.putExtra("TVServiceId", mSelectedServiceOptionId);
			    i.putExtra("DeviceId", mSelectedDeviceId);
			    i.putExtra("Locale", mSelectedCultureId);
			    startActivityForResult(i, SELECT_TV_SERVICE);	
			}
			else
			{
				// No need to wait
				Intent i = new Intent();
			    i.putExtra("OldTVServiceId", mSelectedServiceId);
			    i.putExtra("TVServiceId", mSelectedServiceOptionId);
			    i.putExtra("DeviceId", mSelectedDeviceId);
			    i.putExtra("Locale", mSelectedCultureId);
			    setResult(RESULT_OK, i);
				
				finish();
			}

		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}
	
	/**
	 * Passes the channel list's outcome up: on OK it builds the same result as submitProvider plus
	 * the Channels list; on cancel it cancels too.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult: " + requestCode +" result code: " + resultCode);
		if (requestCode == SELECT_TV_SERVICE && resultCode == RESULT_OK)
		{
			Intent i = new Intent();
		    i.putExtra("OldTVServiceId", mSelectedServiceId);
		    i.putExtra("TVServiceId", mSelectedServiceOptionId);
		    i.putExtra("DeviceId", mSelectedDeviceId);
		    i.putExtra("Locale", mSelectedCultureId);
		    
		    Bundle bundle = data.getExtras();
		    if (bundle != null)
		    {
		    	// Channels is copied only when the returned intent has extras; otherwise the
		    	// result has no Channels entry.
		    	ArrayList<String> channelsSelected = bundle.getStringArrayList("Channels");
		    	i.putExtra("Channels", channelsSelected);
		    }
		    
			setResult(RESULT_OK, i);
			
			finish();
		}
		else if (requestCode == SELECT_TV_SERVICE && resultCode == RESULT_CANCELED)
		{
			// Returned cancel
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    
	/**
	 * Each listener turns a spinner position back into a list item through a bounds-checked
	 * getter; a null item makes the select method do nothing.
	 */
	private class OnDeviceItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
	    	DeviceId item = getDeviceValue(pos);
	    	selectDevice(item);
	    	
	    }
		
		@Override
		public void onNothingSelected(AdapterView parent) 
		{
	    // Do nothing.
		}
	}
	
	private class OnTVServiceItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
	    	TVService item = getTVServiceValue(pos);
	    	selectService(item);
	    	
	    }
		
		@Override
		public void onNothingSelected(AdapterView parent) 
		{
	    // Do nothing.
		}
	}	
	
	private class OnCountryItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			CountryItem item = getCountryValue(pos);
			selectCountry(item);
	    }
		
		@Override
		public void onNothingSelected(AdapterView parent) 
		{
	    // Do nothing.
		}
	}
	
	private class OnCultureItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
	    	// During the first load setupCultures calls selectCulture itself, so spinner events
	    	// are ignored until isLoading is cleared.
	    	if (!isLoading)
	    	{
		    	CountryCultureItem item = getCultureValue(pos);
		    	selectCulture(item);
	    	}
	    }
		
		@Override
		public void onNothingSelected(AdapterView parent) 
		{
	    // Do nothing.
		}
	}
	
	/**
	 * Fires when the provider spinner gets its adapter and selection, and on each user pick; each
	 * pick updates the provider that submit will return.
	 */
	private class OnTVServiceOptionsItemSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
	    	TVService item = getTVServiceOptionsValue(pos);
	    	selectServiceOptions(item);
	    }
		
		@Override
		public void onNothingSelected(AdapterView parent) 
		{
	    // Do nothing.
		}
	}	
}

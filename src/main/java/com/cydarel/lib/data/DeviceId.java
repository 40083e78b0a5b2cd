/*
 * Builds a device and user profile from a DeviceId element read with XmlPullParser, plus any
 * ActiveSubscriptionServices and category NavItems elements met before that element closes. The
 * constructor fills the public fields, and the helper methods then derive display text and package
 * data from the parsed subscription list. Any exception during parsing stops it and leaves the
 * object partly filled with the fields set so far.
 */
package com.cydarel.lib.data;

import android.content.Context;

import com.cydarel.lib.R;
import com.cydarel.lib.service.BaseItemNavigationService;
import com.cydarel.lib.service.results.ActiveSubscriptionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DeviceId {
	private static final String tag = "DeviceId";
	private static final String tagList = "ActiveSubscriptionServices";
        private static final String tagNavItems = "NavItems";
	

	public static int DeviceStatusAll = 0;
        public static int DeviceTypeBroadway = 36;
        public static int DeviceTypeCloudAntenna = 40;

        /**
         * Values come straight from getAttributeValue, which returns null for a missing attribute,
         * so after parsing these strings may be null rather than the empty defaults.
         */
        public String Id = "";
	public String UserId = "";
	public String UserName = "";
	public String FirstName = "";
	public String LastName = "";
	public String DeviceId = "";
	public String TVServiceId = "";
	public String DeviceName = "";
	public String RemoteControl = "";
	public Boolean IsActive = false;
		
        public Boolean IsBasic = false;
        
	/**
	 * A non-empty ServiceIds attribute replaces this list, and an empty one adds a single fallback
	 * entry. A missing attribute leaves the list empty, because the length check on null throws
	 * into the catch.
	 */
	public ArrayList<DeviceServiceIds> ServiceIds = new ArrayList<DeviceServiceIds>();
		
	public List<ActiveSubscriptionService> ActiveSubscriptionServices = new ArrayList<ActiveSubscriptionService>();
		
	public List<BaseItem> CategoryItems = new ArrayList<BaseItem>();
		
	public String SessionId = "";
	
	public String Preferences = ""; 
	
	public String Language = ""; 
	
	public String NavigationLanguage = "";
	
	public String UserMessage = "";
	
	public String AppVersion = "";
	
	public String AppVersionCode = "";
	
	public Boolean Debug = false;
	
	public String AdServer = "";
	
        public String PrivateAccess = "";
        
	public String Gender = "";
	
	public String Age = "";
	
	public String PrimaryLanguage = "";
	
	public String SecondaryLanguage = "";
	
	public DeviceId(XmlPullParser parser) {
		if (parser != null) {
			boolean bDone = false;
			try {
				int eventType;
				eventType = parser.getEventType();
				// The loop stops on the closing DeviceId tag without advancing, so the parser is
				// left on that END_TAG for the caller.
				while (eventType != XmlPullParser.END_DOCUMENT && !bDone) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Attributes are matched by name with no namespace; AppVersion and
						// AppVersionCode come from Version and VersionCode.
						if (name.equalsIgnoreCase("DeviceId") ) {
							this.Id = parser.getAttributeValue(null, "Id");
							this.UserId = parser.getAttributeValue(null, "UserId");
							this.UserName = parser.getAttributeValue(null, "UserName");
							this.FirstName = parser.getAttributeValue(null, "FirstName");
							this.LastName = parser.getAttributeValue(null, "LastName");
							this.DeviceId = parser.getAttributeValue(null, "DeviceId");
							this.TVServiceId = parser.getAttributeValue(null, "TVServiceId");
							this.DeviceName = parser.getAttributeValue(null, "DeviceName");
							this.RemoteControl = parser.getAttributeValue(null, "RemoteControl");
							this.SessionId = parser.getAttributeValue(null, "SessionId");
							this.Preferences = parser.getAttributeValue(null,
									"Preferences");
							this.Language = parser.getAttributeValue(null, "Language");
							this.NavigationLanguage = parser.getAttributeValue(null, "NavigationLanguage");
							this.UserMessage = parser.getAttributeValue(null, "UserMessage");
							this.AppVersion = parser.getAttributeValue(null, "Version");
							this.AppVersionCode = parser
									.getAttributeValue(null, "VersionCode");
							this.AdServer= parser.getAttributeValue(null, "AdServer");
                                                        this.PrivateAccess = parser.getAttributeValue(null, "PrivateAccess");

							try {
								//Only pull over the UserProfile attributes
								String userProfile = parser.getAttributeValue(null, "UserProfile");
								if (userProfile != null) {
									// UserProfile is a ^-separated list of key=value pairs, so
									// gender=F^age=30 sets Gender to F and Age to 30. Keys match
									// case-insensitively, unknown keys and entries without = are
									// skipped, and text after a second = is dropped.
									String[] tempInfoArray = userProfile.split("\\^");
									for (int index = 0; index < tempInfoArray.length; index++) {
										String[] infoParts = tempInfoArray[index].split("=");
										if (infoParts.length < 2) {
											continue;
										}
										String id = infoParts[0];
										if (id.equalsIgnoreCase("gender")) {
											Gender = infoParts[1];
										} else if (id.equalsIgnoreCase("age")) {
											Age = infoParts[1];
										} else if (id.equalsIgnoreCase("primarylanguage")) {
											PrimaryLanguage = infoParts[1];
										} else if (id.equalsIgnoreCase("secondarylanguage")) {
											SecondaryLanguage = infoParts[1];
										}
									}
								}
							} catch (Exception ex) {
							}
							try {
								String serviceIdsFlat = parser.getAttributeValue(null, "ServiceIds");
								// ServiceIds is a comma list of id-level pairs, so 12-3,40-1 gives
								// (12,3) and (40,1). Empty entries and entries without a dash are
								// skipped; a non-numeric part throws to the catch below, keeping
								// the pairs added before it.
								if (serviceIdsFlat.length() > 0) {
									String[] tempIdArray = serviceIdsFlat.split(",");
									this.ServiceIds = new ArrayList<DeviceServiceIds>();
									for (int index = 0; index < tempIdArray.length; index++) {
										String thisServiceId = tempIdArray[index];
										if (thisServiceId.length() > 0) {
											DeviceServiceIds thisItem = new DeviceServiceIds();
											String[] serviceAttributes = thisServiceId.split("-");
											if (serviceAttributes.length >= 2) {
												thisItem.ServiceId = Integer.parseInt(serviceAttributes[0]);
												thisItem.ServiceLevel = Integer.parseInt(serviceAttributes[1]);
												this.ServiceIds.add(thisItem);
											}
										}
									}
									
								} else {
									//Fall back to the single ServiceLevel and ServiceId attributes
									DeviceServiceIds newDeviceServiceIds = new DeviceServiceIds();
									// A missing or non-numeric attribute yields 0 here instead of
									// aborting, so this path adds exactly one entry.
									try {
										int serviceLevel = Integer
												.parseInt(parser.getAttributeValue(null, "ServiceLevel"));
										newDeviceServiceIds.ServiceLevel = serviceLevel;
									} catch (Exception ex) {
										newDeviceServiceIds.ServiceLevel = 0;
									}
									try {
										int serviceId = Integer
												.parseInt(parser.getAttributeValue(null, "ServiceId"));
										newDeviceServiceIds.ServiceId = serviceId;
									} catch (Exception ex) {
										newDeviceServiceIds.ServiceId = 0;
									}
									
									this.ServiceIds.add(newDeviceServiceIds);
								}
							} catch (Exception ex) {
							}
							
							// A missing IsActive attribute ends parsing
							String data = parser.getAttributeValue(null, "IsActive");
							if (data.equalsIgnoreCase("true")) {
								this.IsActive = true;
							} else {
								this.IsActive = false;
                                                                // IsBasic is read only when IsActive is not true, so
                                                                // an active device leaves IsBasic false here. A
                                                                // missing IsBasic also throws and ends parsing.
                                                                data = parser.getAttributeValue(null, "IsBasic");
                                                                if (data.equalsIgnoreCase("true")) {
                                                                    this.IsBasic = true;
                                                                } else {
                                                                    this.IsBasic = false;                                                                           
                                                                }
							}
						} else if (name.equalsIgnoreCase(tagList)) {
							// Each ActiveSubscriptionServices element becomes one entry, kept only
							// when loadFromParser reports success.
							ActiveSubscriptionService item = new ActiveSubscriptionService();
							if (item.loadFromParser(parser)) {
								ActiveSubscriptionServices.add(item);
							}
                                                } else if (name.equalsIgnoreCase(tagNavItems)) {
                                                    BaseItemNavigationService itemNavigation = new BaseItemNavigationService();
                                                    BaseItem item = itemNavigation.parseItem(
                                                            BaseItem.class, parser);
                                                    // Only navigation items whose type equals category
                                                    // exactly, case included, are kept.
                                                    if (item != null
                                                            && item.NavItemType.equals("category")) {
                                                        CategoryItems.add(item);
                                                    }
                                                }
						
						break;
						
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("DeviceId")) {
							bDone = true;
						}
						break;
					}
					if (!bDone) {
						eventType = parser.next();
					}
				}
			} catch (Exception ex) {
				
			}
		}
	}
	
	/**
	 * Joins subscription names with a blank line between them. The separator is added only when
	 * both the text so far and the next name are non-empty, so names A, empty, B give A, blank
	 * line, B. No subscriptions yields the service_none resource string, while subscriptions whose
	 * names are all empty yield the literal None.
	 */
	public String getServiceLevelByName(Context context) {
		String result = "";
		if (this.ActiveSubscriptionServices.size() == 0) {
			result = context.getString(R.string.service_none);
		} else {
			Iterator<ActiveSubscriptionService> itr = this.ActiveSubscriptionServices.iterator();
			while (itr.hasNext()) {
				ActiveSubscriptionService item = itr.next();
				String addService = item.Name;
				if (result.length() > 0 && addService.length() > 0) {
					result += "\n\n";
				}
				result += addService;
			}
			if (result.length() == 0) {
				result = "None";
			}
		}
		return result;
	}
	
	/**
	 * Returns the first subscription with offer type 3 or 17 whose ProductId appears in list, or
	 * null if none does. Both sides are wrapped in commas so only whole ids match: list 5,12
	 * becomes ,5,12, which contains ,12, but not ,1,. An empty list accepts the first such
	 * subscription. The result holds the subscription's Id parsed as an int, which throws if
	 * non-numeric, with the offer type as ServiceLevel.
	 */
	public DeviceServiceIds isPackageService(String list) {
		DeviceServiceIds result = null;
		
		if (this.ActiveSubscriptionServices.size() == 0) {
			//do nothing
		} else {
			Iterator<ActiveSubscriptionService> itr = this.ActiveSubscriptionServices.iterator();
			String compareList = "," + list + ",";
			while (itr.hasNext()) {
				ActiveSubscriptionService item = itr.next();
				if (item.OfferTypeValue == 3 || item.OfferTypeValue == 17) {
					String compareId = "," + item.ProductId + ",";
					if (compareList.contains(compareId) || list.length() == 0) {
						//item is good
						result = new DeviceServiceIds();
						result.ServiceId = Integer.parseInt(item.Id);
						result.ServiceLevel = item.OfferTypeValue;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Collects the ProductIds of subscriptions with offer type 3 or 17 as ,5,12, with leading and
	 * trailing commas, or an empty string when none qualify. The wrapping lets each id be found by
	 * searching for ,id,.
	 */
	public String packageServiceList() {
		String result = "";
	
		if (this.ActiveSubscriptionServices.size() == 0) {
			//do nothing
		} else {
			Iterator<ActiveSubscriptionService> itr = this.ActiveSubscriptionServices
					.iterator();
			while (itr.hasNext()) {
				ActiveSubscriptionService item = itr.next();
				if (item.OfferTypeValue == 3 || item.OfferTypeValue == 17) {
					result += "," + item.ProductId;
				}
			}

			if (result.length() > 0) {
				result += ",";
			}
		}

		return result;
	}
	
}

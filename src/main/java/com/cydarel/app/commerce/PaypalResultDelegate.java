/*
 * Holds the device reference token so the express-checkout helper can share it through a static
 * field.
 */
package com.cydarel.app.commerce;

import java.io.Serializable;

public class PaypalResultDelegate implements Serializable {

	private static final long serialVersionUID = 1L;
	public String mDeviceReferenceToken = "";
	public void couldNotFetchDeviceReferenceToken() {
    	// A null value marks a failed fetch, unlike the empty-string start value.
    	mDeviceReferenceToken = null;
    }
	
	public void receivedDeviceReferenceToken(String drt) {
    	mDeviceReferenceToken = drt;
    }
}

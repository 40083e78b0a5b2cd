// Stand-in for Braintree Android SDK ErrorWithResponse (not served by any registry): a gateway error answer.
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {
}

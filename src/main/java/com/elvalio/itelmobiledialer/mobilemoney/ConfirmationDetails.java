/*
 * Package-private fields, each starting as an empty string, so joining them into a request never
 * prints null.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The submitted transfer as the input page saved it; the pricing and the transfer requests send it.
 */
public final class ConfirmationDetails {
	String accountType = "";
	String transactionType = "";
	String amount = "";
	String transactionNumber = "";
	String notificationNumber = "";
}

/*
 * Three string fields, each starting empty, so an unset value shows as blank.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The priced transfer the confirm page shows.
 */
public final class TransferDetails {
	String transactionNumber = "";
	String amount = "";
	String cost = "";
}

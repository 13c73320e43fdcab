// Stand-in for the in-app billing helper library: told when a purchase flow has finished.
package com.welvinia.monogram.store.billing;

public interface OnPurchaseFinishedListener 
{
	/** Called when a purchase flow has finished. The purchase is null if none was made. */
	public void onPurchaseFinished(BillingResult result, Purchase purchase);
}

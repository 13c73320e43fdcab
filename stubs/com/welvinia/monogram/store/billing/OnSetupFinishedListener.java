// Stand-in for the in-app billing helper library: told when setup has finished.
package com.welvinia.monogram.store.billing;

public interface OnSetupFinishedListener 
{
	/** Called when setup has finished. */
	public void onSetupFinished(BillingResult result);
}

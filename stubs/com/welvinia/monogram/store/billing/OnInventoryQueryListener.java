// Stand-in for the in-app billing helper library: told when an inventory query has finished.
package com.welvinia.monogram.store.billing;

public interface OnInventoryQueryListener 
{
	/** Called when an inventory query has finished. */
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}

// Stand-in for the in-app billing helper library: a client that answers unpaid. Setup, inventory
// queries and purchases all report billing unavailable (response 3) with no purchases.
package com.welvinia.monogram.store.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BillingHelper 
{
	/** Response code: billing is unavailable. */
	static final int BILLING_UNAVAILABLE = 3;
	
	/** Handler that delivers the results on the main thread. */
	private Handler handler = new Handler(Looper.getMainLooper());

	/* ------------------------------------------------------------- */

	/** Creates a helper. The key is not used. */
	public BillingHelper(Context context, String publicKey)
	{
	}

	/* ------------------------------------------------------------- */

	/** Reports billing unavailable. */
	public void startSetup(final OnSetupFinishedListener listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE));
			}
		});
	}

	/* ------------------------------------------------------------- */

	/** Reports billing unavailable, with an inventory holding no purchases. */
	public void queryInventoryAsync(boolean querySkuDetails, final OnInventoryQueryListener listener)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onQueryInventoryFinished(new BillingResult(BILLING_UNAVAILABLE), new Inventory());
			}
		});
	}

	/* ------------------------------------------------------------- */

	/** Reports billing unavailable, with no purchase. Nothing is launched. */
	public void launchPurchaseFlow(
		Activity activity, String sku, int requestCode, final OnPurchaseFinishedListener listener, String developerPayload)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE), null);
			}
		});
	}

	/* ------------------------------------------------------------- */

	/** No purchase is ever launched, so no result is ours. Returns false. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/* ------------------------------------------------------------- */

	/** Drops any results not yet delivered. */
	public void dispose()
	{
		handler.removeCallbacksAndMessages(null);
	}
}

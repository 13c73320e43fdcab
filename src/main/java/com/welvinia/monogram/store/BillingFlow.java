package com.welvinia.monogram.store;

import android.app.Activity;
import android.content.Intent;

import com.welvinia.monogram.store.billing.Base64Codec;
import com.welvinia.monogram.store.billing.BillingHelper;
import com.welvinia.monogram.store.billing.BillingResult;
import com.welvinia.monogram.store.billing.Inventory;
import com.welvinia.monogram.store.billing.OnInventoryQueryListener;
import com.welvinia.monogram.store.billing.OnPurchaseFinishedListener;
import com.welvinia.monogram.store.billing.OnSetupFinishedListener;
import com.welvinia.monogram.store.billing.ProductIdProvider;
import com.welvinia.monogram.store.billing.Purchase;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class BillingFlow 
{
	/** The singular instance. */
	private static BillingFlow instance;
	
	/* ------------------------------------------------------------- */
	
	/** Public Key encryption data. */
	private static final byte[] publicKeyBytes = new byte[] 
	{
		/* PLACEHOLDER_KEY_BYTES */
	};	

	/** The current state of the flow. */
	int state = 0;
	
	/** The developer payload used for the current verification. */
	String developerPayload;
	
	/** The request code used for the current verification. */
	int requestCode;
	
	/** The current proxy activity. */
	ProxyActivity proxy;	
	
	/** The current helper listener. */
	private PurchaseListener listener;
	
	/** The current Google Play helper. */
	BillingHelper helper;
	
	/** Object used to lock on when changing state variables. */
	private Object lock = new Object();

	/* ------------------------------------------------------------- */

	/** Private initializer. Use getInstance instead. */
	private BillingFlow()
	{
		resetState();
	}
	
	/** Returns the singular instance. */
	public static BillingFlow getInstance()
	{
		if (instance == null) instance = new BillingFlow();
		return instance;
	}
	
	/* ------------------------------------------------------------- */

	/** Reports a status or error with the specified code and message. */
	private void notifyFailure(int errorCode, String errorMessage)
	{
		if (listener != null) listener.onError(errorCode, errorMessage);
	}

	/* ------------------------------------------------------------- */
	
	/** Reports an error with the specified code, message, and a retry suggestion. */
	final void notifyFailureWithFlag(int errorCode, String errorMessage, boolean canRetry)
	{
		if (listener != null) listener.onErrorWithRetry(errorCode, errorMessage,  canRetry);
	}

	/* ------------------------------------------------------------- */
	
	/** Reports an error with the code for the current flow, the message, and a retry suggestion. */
	private void reportError(String errorMessage, boolean canRetry)
	{
		notifyFailureWithFlag(state == 5 ? 1008 : 1007, errorMessage, canRetry);
	}

	/* ------------------------------------------------------------- */
	
	/** Records the purchases made. */
	private void applyOwnership(List skus)
	{
		if (!hasFailedSetup())
		{
			OwnershipStore.getInstance(proxy).markPurchased(skus);
		}
		else
		{
			if (developerPayload == null)
			{
				OwnershipStore.getInstance(proxy).grantPremium();
			}
			else
			{
				OwnershipStore.getInstance(proxy).setExtraOwned(skus);
			}
		}
	}
	
	/* ------------------------------------------------------------- */
	
	/** Reports an unknown error. */
	private void reportUnknownError(boolean canRetry)
	{
		reportError("An unknown error occurred", canRetry);
	}

	/* ------------------------------------------------------------- */
	
	/** Checks for the set of state flags provided. */
	private boolean hasState(int flags)
	{
		synchronized(lock)
		{
			return (state & flags) == flags;
		}
	}
	
	/** Checks if SKU is valid. */
	private boolean isValidSku(String sku)
	{
		return true;
	}

	/* ------------------------------------------------------------- */
	
	/** Resets the state. */
	private void resetState()
	{
		synchronized(lock)
		{
			state = 0;
		}
	}
	
	/* ------------------------------------------------------------- */

	/** Application listener when Setup is handled. */
	private OnSetupFinishedListener setupListener = new OnSetupFinishedListener()
	{
		@Override
		public void onSetupFinished(BillingResult result) 
		{
			int responseCode = result.getResponse();

			if (responseCode == 0)
			{
				if (state == 5)
				{
					// Checking the previous owned "restore"
					notifyFailure(2004, "Restoring purchases.");
					helper.queryInventoryAsync(
						true, 
						restoreListener);
					// The flow finishes once the restore completes.
					return;
				}
				else
				{
					// Create a verification payload. 
					String payload = buildVerificationPayload();
					if (payload != null)
					{
						// Payload created successfully. Now to initiate checkout with google.
						int productId = requestCode;
						String productCode = developerPayload;
						if (hasFailedSetup())
						{
							// Negative request codes use the static test products.
							switch (requestCode)
							{
							case -1:
								productCode = "android.test.purchased";
								break;
							case -2:
								productCode = "android.test.canceled";						
								break;
							default:
								productCode = "android.test.item_unavailable";	
								break;
							}
							productId = 500;
						}
						helper.launchPurchaseFlow(
							proxy,                
							productCode,
							productId,
							purchaseListener, 
							payload);
						// The flow finishes once the purchase completes.
						return;
					}
					else
					{
						reportError("Failed to generate verification data.", true);
					}
				}
			}
			else
			{
				// Report the failure accordingly.
				handleResponseCode(responseCode);
			}
			
			finishFlow();
		}
	};
	
	/** Called when the restore request has completed. */
	OnInventoryQueryListener restoreListener = new OnInventoryQueryListener()
	{
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
		{
			int responseCode = result.getResponse();
			if (responseCode != 0)
			{
				handleResponseCode(responseCode);
			}
			else
			{
				List all = inventory.getAllPurchases();
				List purchases = new ArrayList(all.size());
				for (Purchase purchase : (List<Purchase>)all)
				{
					if (isValidSku(purchase.getDeveloperPayload()))
					{
						purchases.add(purchase.getSku());
					}
				}
				if (purchases.size() > 0)
				{
					applyOwnership(purchases);
					
					notifyFailure(2005, "Purchases restored.");
					notifyListenerUpdated();
				}
				else
				{
					notifyFailureWithFlag(1006, "There are no previous purchases.", true);
				}
			}
			finishFlow();
		}
	};
	
	/** Called when the purchase request has completed. */
	OnPurchaseFinishedListener purchaseListener = new OnPurchaseFinishedListener()
	{
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase)
		{
			int responseCode = result.getResponse();
			if (responseCode != 0)
			{
				handleResponseCode(responseCode);
			}
			else
			{
				// The SKU is defined as the purchase developer payload.
				applySingleSku(developerPayload);
				
				notifyFailure(2003, "Purchase completed.");
				notifyListenerUpdated();
			}						
			finishFlow();
		}
	};
	
	/* ------------------------------------------------------------- */
	
	/** Applies a single sku. */
	private void applySingleSku(String sku)
	{
		List list = new ArrayList(1);
		list.add(sku);
		
		applyOwnership(list);
	}

	/* ------------------------------------------------------------- */
	
	/** Attempts to set the state to the new value. */
	private boolean tryEnterState(int newState)
	{
		synchronized(lock)
		{
			if (state != 0) return false;	// Cannot start any existing operation.
			state = newState;
			return true;
		}
	}
	
	/* ------------------------------------------------------------- */

	/** Handles a Play Store Response accordingly. */
	final void handleResponseCode(int responseCode)
	{
		boolean isRestore = state != 3;
		boolean retry = isRestore;
		switch (responseCode)
		{
		case 7:
			notifyFailureWithFlag(1005, "Product already purchased.", false);
			break;
		case 1:
		case -1005:
			notifyFailureWithFlag(1002, "Purchase was cancelled.", false);
			break;
		case -1004:
		case -1001:
			notifyFailureWithFlag(1000, "Unable to contact play store.", true);
			break;
		case -1006:
		case -1003:
			notifyFailureWithFlag(1004, "Purchase verification failed.", true);
			break;
		case 4:
			notifyFailureWithFlag(1003, "Product not available for purchase.", retry);
			break;
		case 3:
		case -1011:
			notifyFailureWithFlag(1001, "In app purchases are not supported on this device.", true);
			break;
		case 5:
			reportError("Invalid arguments provided to the API.", retry);
			break;
		case -1002:
		case -1008:
			reportError("Received invalid purchase data.", true);
			break;
		case 0:
			// no worries, OK :)
			break;
		default:
			// Retry is suggested outside a purchase, or for Play Store response codes.
			boolean flag = retry;
			flag = flag || responseCode >= -1000;
			reportUnknownError(flag);
			break;
		}			
	}

	/* ------------------------------------------------------------- */

	/** Checks if the flow uses the static test products (negative request code). */
	final boolean hasFailedSetup()
	{
		return requestCode < 0;
	}
	
	/* ------------------------------------------------------------- */
	
	/** Notify the application that the purchases have been updated. */
	final void notifyListenerUpdated()
	{
		if (listener != null) listener.onUpdate();
	}
	
	/* ------------------------------------------------------------- */
	
	/** Builds a verification payload. */
	final String buildVerificationPayload()
	{
		String result = null;
		try
		{
			String data = 
				System.currentTimeMillis() + ":17000:" + developerPayload;
			String keyDataString = ProductIdProvider.decode(publicKeyBytes);
			X509EncodedKeySpec keySpec = 
				new X509EncodedKeySpec(Base64Codec.decode(keyDataString));
			KeyFactory factory = KeyFactory.getInstance("RSA");
			
			PublicKey key = factory.generatePublic(keySpec);

			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] target = data.getBytes("UTF-8");
			byte[] encrypted = cipher.doFinal(target);

			data = Base64Codec.encode(encrypted);
			if (data.length() <= 256) result = data;
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/* ------------------------------------------------------------- */
	
	/** Closes the proxy, disposes the helper and resets the flow. */
	final void finishFlow()
	{
		proxy.finish();
		helper.dispose();				

		developerPayload = null;
		requestCode = 0;
		listener = null;
		
		proxy = null;
		helper = null;
		resetState();		
	}
	
	/* ------------------------------------------------------------- */
	
	/**
	 * Starts a purchase flow with the provided data. 
	**/ 
	void startPurchaseFlow(
		Activity activity, String pk, String purchaseTag, int requestCode, PurchaseListener listener)
	{
		if (tryEnterState(purchaseTag == null ? 5 : 3))
		{
			// Initialize the flow state.
			developerPayload = purchaseTag;
			this.requestCode = requestCode;
			helper = new BillingHelper(activity, pk);
			this.listener = listener;
			
			// Create a checkout activity, which will respond to onStarted.
			activity.startActivity(new Intent(activity, ProxyActivity.class));
		}
	}

	/* ------------------------------------------------------------- */
	
	/** Called by a freshly created checkout activity to notify itself exists. */
	void onProxyStarted(ProxyActivity proxy)
	{
		if (hasState(1))	// A flow is active.
		{
			// Set the proxy activity, and notify it's running.
			this.proxy = proxy;
			notifyFailure(2000, "Contacting Google Play");
			helper.startSetup(setupListener);
		}
	}

	/* ------------------------------------------------------------- */
	
	/** Called by a checkout activity to notify it has a result. */
	void onProxyResult(ProxyActivity proxy, int requestCode, int resultCode, Intent data)
	{
		if (!hasState(1) || this.proxy != proxy) return;
		
		state = 9;	// Processing

		// Pass the result to the active helper to generate a result and notify the application.
		notifyFailure(2002, "Verifying purchase.");
		helper.handleActivityResult(requestCode, resultCode, data);
	}

	/* ------------------------------------------------------------- */
	
	/** Called by a checkout activity to notify itself has been closed. We probably cancelled. */
	void onProxyCancelled(ProxyActivity proxy)
	{
		if (this.proxy != proxy) return;

		notifyFailureWithFlag(1002, "Purchase cancelled.", false);

		finishFlow();
	}

	/* ------------------------------------------------------------- */
}

package com.welvinia.monogram.store;

import android.app.Activity;
import android.content.Context;

import com.welvinia.monogram.db.MetadataDatabase;
import com.welvinia.monogram.resource.InAppPurchase;
import com.welvinia.monogram.store.billing.Base64Codec;
import com.welvinia.monogram.store.billing.Base64DecodeException;
import com.welvinia.monogram.store.billing.ProductIdProvider;
import com.preferences.AppPreferences;
import com.preferences.AppPreferencesEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OwnershipStore 
{
	/** Singleton instance. */
	private static OwnershipStore instance;
	
	/** An array of applicable product ids used by the game. */
	private static final int[] productIds = 
	{
		4000		// Premium 
	};
	
	/* ------------------------------------------------------------- */
	
	/** Encoded public key for the store. */
	public static final byte[] keyData = 
	{
		/* PLACEHOLDER_KEY_BYTES */
	};
	
	/* ------------------------------------------------------------- */
	
	/** SKU for the main upgrade product. */
	private static final byte[] encodedSku = new byte[] 
	{
    	25, -92, 29, -91, 60, 13, -6, 111, -16, 50, -105, -48, -111, -121, 106, -40, 
        64, 121, 5, 32, 73, 97, -28, -90, 98, -122, 120, 49, -66, 39, -69, -95, 
        -9, -2, 59, 104, -118, -89, 83, 116, 93, -47, 97, 51, -115, 76, -63, 18, 
        -76, -68, 55, 120, -51, -115, -70, -68
	};

	/* ------------------------------------------------------------- */

	/** Application context for the instance. */
	private Context context;
	
	/** The preferences instance for the game. */
	private AppPreferences prefs;
	
	/** A list of resource ids of products that are not owned. */
	private ArrayList availableIds;
	
	/** A list of extra dynamically owned products. */
	private ArrayList extraOwned;
	
	/* ------------------------------------------------------------- */
	
	/** Private initializer. */
	private OwnershipStore(Context context)
	{
		this.context = context;
		prefs = AppPreferences.open(context, "app");		
		availableIds = new ArrayList();
		refreshAvailableIds();
	}
	
	/** Gets the single instance. */
	public static OwnershipStore getInstance(Context context)
	{	
		if (instance == null) instance = new OwnershipStore(context.getApplicationContext());
		return instance;
	}
	
	/* ------------------------------------------------------------- */

	/** 
	 * Checks if the specified SKU is purchased.
	 * 
	 * @param sku A product sku.
	 */
	private boolean isSkuPurchased(String sku)
	{
		boolean flag = prefs.getBoolean(sku, false);
		flag |= extraOwned != null ? extraOwned.contains(sku) : false;
		return flag;
	}

	/* ------------------------------------------------------------- */

	/** 
	 * Gets the SKU for the productId provided.
	 * 
	 * @param productId A product id constant.
	 */
	private String getSku(int productId)
	{
		String sku = "";
		try
		{
			sku = productId == 4000 ? ProductIdProvider.decode(encodedSku) : "";
			sku = new String(Base64Codec.decode(sku));
		}
		catch (Base64DecodeException e)
		{
		}
		return sku;
	}

	/* ------------------------------------------------------------- */

    /** Iterates the products resources checking if SKU is owned. */
    private void refreshAvailableIds()
    {
    	availableIds.clear();
		List list = MetadataDatabase.getInstance(context).getPurchases();
		int count = list.size();
		for (int k=0;k<count;k++)
		{
			InAppPurchase purchase = (InAppPurchase)list.get(k);
			if (!isSkuPurchased(purchase.getCode()))
			{
				int resourceIds[] = purchase.getResourceIds();
				for (int n=0;n<resourceIds.length;n++) availableIds.add(resourceIds[n]);
			}
		}
		Collections.sort(availableIds);
    }
	
	/* ------------------------------------------------------------- */
	
	/**
	 * Marks the specified SKUs as purchased.
	 */
	public void markPurchased(List skus)
	{
		AppPreferencesEditor editor = prefs.edit();
		for (String sku : (List<String>)skus) editor.putBoolean(sku, true);
		editor.commit();
		refreshAvailableIds();
	}
	
	/* ------------------------------------------------------------- */

	/** Starts the process of purchasing a product. */
	public void startPurchase(Activity activity, int productId, PurchaseListener listener)
	{		
		BillingFlow.getInstance().startPurchaseFlow(
			activity, ProductIdProvider.decode(keyData), getSku(productId), productId, listener);
	}
	
	/* ------------------------------------------------------------- */

	/** Starts the process of restoring previous purchases. */
	public void startDefaultPurchase(Activity activity, PurchaseListener listener)
	{
		BillingFlow.getInstance().startPurchaseFlow(
			activity, ProductIdProvider.decode(keyData), null, 90, listener);
	}

	/* ------------------------------------------------------------- */
	
	/** Checks if any product has been purchased. */
	public boolean hasAnyPurchased()
	{
		for (int productId : productIds) if (isSkuPurchased(getSku(productId))) return true;
		return false;
	}
	
	/* ------------------------------------------------------------- */
	
	/** Checks if the specified product id is purchased. */
	public boolean isIdPurchased(int productId)
	{
		return isSkuPurchased(getSku(productId));
	}
	
	/* ------------------------------------------------------------- */

	/** Sets the extra dynamically owned product SKUs. */
	void setExtraOwned(List ids)
	{
		this.extraOwned = new ArrayList(ids);
		refreshAvailableIds();
	}
	

	/* ------------------------------------------------------------- */
	
	/** Checks if advertisements should be shown. */
	public boolean showsAds()
	{
		return !isIdPurchased(4000);
	}
	
	/* ------------------------------------------------------------- */
	
	/** Checks if the resource id is available to use. */
	public boolean isIdAvailable(int resourceId)
	{
		return Collections.binarySearch(availableIds, resourceId) < 0;
	}
	
	/* ------------------------------------------------------------- */
	
	/** Grants the premium product without storing it as purchased. */
	void grantPremium()
	{
		extraOwned = new ArrayList(1);
		extraOwned.add(getSku(4000));
		refreshAvailableIds();
	}
}

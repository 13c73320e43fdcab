// Stand-in for the in-app billing helper library: a purchase. The stand-in billing client never
// creates one.
package com.welvinia.monogram.store.billing;

public class Purchase 
{
	/** The product SKU. */
	private String sku;
	
	/** The developer payload sent with the purchase. */
	private String developerPayload;

	/** Gets the product SKU. */
	public String getSku()
	{
		return sku;
	}

	/** Gets the developer payload. */
	public String getDeveloperPayload()
	{
		return developerPayload;
	}
}

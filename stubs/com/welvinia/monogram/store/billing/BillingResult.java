// Stand-in for the in-app billing helper library: the response of a billing call.
package com.welvinia.monogram.store.billing;

public class BillingResult 
{
	/** The response code. 0 is success. */
	private final int response;

	BillingResult(int response)
	{
		this.response = response;
	}

	/** Gets the response code. */
	public int getResponse()
	{
		return response;
	}
}

/*
 * Hosts a BillingFlow on screen: its creation starts billing setup, and its activity result is
 * either handed on for verification or, when not RESULT_OK, cancels and ends the flow.
 */
package com.welvinia.monogram.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProxyActivity extends Activity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Pass the result back.
		if (resultCode != RESULT_OK)
		{
			// BillingFlow ignores this unless this activity is the flow's current proxy.
			BillingFlow.getInstance().onProxyCancelled(this);
		}
		else
		{
			BillingFlow.getInstance().onProxyResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		BillingFlow.getInstance().onProxyStarted(this);
	}
}

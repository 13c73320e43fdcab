package com.welvinia.monogram.store;

public interface PurchaseListener
{
		/** Called when the owned purchases have been updated. */
		public void onUpdate();
		
		/** Notifies the application of a status or an error. */
		public void onError(int code, String message);
		
		/** Notifies the application an error occurred, along with a suggestion to retry. */
		public void onErrorWithRetry(int code, String message, boolean suggestRetry);
}

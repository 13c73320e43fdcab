// Stand-in for the in-app billing helper library: the owned purchases. This one always holds none.
package com.welvinia.monogram.store.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory 
{
	/** Gets all owned purchases: always an empty list. */
	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>();
	}
}

// Stand-in for the app's string decoder. It decodes nothing, on purpose: the hidden strings
// (product id, key) stay hidden. decode hands the bytes back as text, one char per byte.
package com.welvinia.monogram.store.billing;

import java.nio.charset.StandardCharsets;

public class ProductIdProvider 
{
	/** Decodes nothing. Returns the bytes unchanged, as text with one char per byte. */
	public static String decode(byte[] data)
	{
		return new String(data, StandardCharsets.ISO_8859_1);
	}
}

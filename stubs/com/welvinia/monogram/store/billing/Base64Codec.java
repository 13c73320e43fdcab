// Stand-in for the in-app billing helper library: Base64 coding, handed on to android.util.Base64.
package com.welvinia.monogram.store.billing;

import android.util.Base64;

public class Base64Codec 
{
	/** Decodes Base64 text. */
	public static byte[] decode(String text) throws Base64DecodeException
	{
		try
		{
			return Base64.decode(text, Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			throw new Base64DecodeException(e.getMessage());
		}
	}

	/* ------------------------------------------------------------- */

	/** Encodes bytes as Base64 text on one line. */
	public static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

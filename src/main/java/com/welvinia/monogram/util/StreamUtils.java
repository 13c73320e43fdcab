package com.welvinia.monogram.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utilities for streams.
 */
public class StreamUtils
{
	/**
	 * Pads a string to the left with 0.
	 * @param input the input string to pad
	 * @param length the length of the padded string
	 * @return the padded string
	 */
	public static String padLeft(String input, int length)
	{
		// Zero-pads on the left; for example, "f" with length 2 gives "0f".
		if (input.length() >= length)
			return input;
		else
		{
			int padLength = length - input.length();
			StringBuilder padding = new StringBuilder(padLength);
			for (int i = 0; i < padLength; i++)
				padding.append('0');
			return padding.toString() + input;
		}
	}
	
	/**
	 * Reads an input stream fully into a string.
	 * @param stream the stream to read
	 * @return the string read from the stream
	 */
	public static StringBuilder readAll(InputStream stream)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line;
		StringBuilder result = new StringBuilder();
		try
		{
			while ((line = reader.readLine()) != null)
			{
				// Every line, including the last, ends with a single "\n", so "\r\n" endings are
				// normalized. Bytes are decoded with the default charset.
				result.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			// On a read error, the text read so far is returned. The stream is always closed.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}

/*
 * Builds a Toast with an inflated custom layout that shows an optional title and an optional
 * message, hiding whichever is null.
 */
package com.welvinia.monogram.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinia.monogram.freemium.R;

public class ToastUtils
{
	public static Toast makeToast(Context context, CharSequence title, CharSequence message, int length)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an Activity, because it is cast to find the toast container view
		// used as the inflate parent.
		View layout = inflater.inflate(R.layout.view_toast, (ViewGroup)((Activity)context).findViewById(R.id.linear_layout_toast));
		
		TextView titleText = (TextView)layout.findViewById(R.id.text_view_title), 
				messageText = (TextView)layout.findViewById(R.id.text_view_message);
		
		// Visibility is set in both branches, so the layout's default never decides it.
		if (title == null)
			titleText.setVisibility(View.GONE);
		else
		{
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
		if (message == null)
			messageText.setVisibility(View.GONE);
		else
		{
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}
		
		// The toast is returned unshown, so the caller must call show().
		Toast toast = new Toast(context);
		toast.setDuration(length);
		toast.setView(layout);
		return toast;
	}
}

package com.welvinia.monogram.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvinia.monogram.freemium.R;

import java.util.Calendar;

/**
 * A dialog window presenting the user with information about the app.
 * 
 * Shows a thank-you message and buttons that open the terms of service, the
 * privacy policy and the app's store page.
 * 
 */
public class AboutDialogFragment extends DialogFragment
{

	/** A view pane containing the dialog user interface elements. */
	private View dialogView;

	/** A view containing the apps general message. */
	private TextView messageView;

	/** A button that opens the EULA. */
	private Button termsButton;

	/** A button that opens the app's store page. */
	private Button rateButton;

	/** A button that opens the privacy policy. */
	private Button privacyButton;

	final void openPrivacyPolicy()
	{

		// Dismissed first so the dialog does not stay open behind the opened page.
		this.dismiss();

		String url = "http://www.studio.example/monogram-it/privacy.html";
		Uri uri = Uri.parse(url);
		// Throws ActivityNotFoundException if no app can open the link; only rateApp catches it.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	final void openTerms()
	{

		this.dismiss();

		String url = "http://www.studio.example/monogram-it/eula.html";
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	/**
	 * Opens the store page, falling back to the web page when no store app is
	 * installed.
	 */
	final void rateApp()
	{

		this.dismiss();

		try
		{
			// Tries the store app's own scheme first. The catch falls back to the web page when no
			// app handles it.
			String market = "market://details?id=com.example.monogram";
			Uri uri = Uri.parse(market);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException ex)
		{
			String market = "https://play.google.com/store/apps/details?id=com.example.monogram";
			Uri uri = Uri.parse(market);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}

	}

	/*
	 * Overrides DialogFragment
	 */

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		Activity activity = this.getActivity();
		dialogView = View.inflate(activity, R.layout.dialog_about, null);

		messageView = (TextView) dialogView.findViewById(R.id.text_view_message);

		termsButton = (Button) dialogView.findViewById(R.id.button_terms_of_service);

		rateButton = (Button) dialogView.findViewById(R.id.button_rate_app);

		privacyButton = (Button) dialogView.findViewById(R.id.button_privacy_policy);

		// The year comes from the device clock when the dialog is created.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		messageView.setText(getString(R.string.dialog_thank_you, "17.0", year));

		termsButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openTerms();
			}
		});

		privacyButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openPrivacyPolicy();
			}
		});

		rateButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rateApp();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("About Monogram It!").setView(dialogView).setCancelable(true).create();

		return builder.create();
	}

	/**
	 * Shrinks the dialog window to its content width when the screen is wider
	 * than the content plus 20dp.
	 */
	@Override
	public void onResume()
	{
		super.onResume();        

		Window window = getDialog().getWindow();
		View decorView = window.getDecorView();
		DisplayMetrics metrics = decorView.getResources().getDisplayMetrics();
		// Measures the decor view without constraints to get its natural content width.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		decorView.measure(measureSpec, measureSpec);

		int contentWidth = decorView.getMeasuredWidth();
		// 20dp converted to pixels and rounded to nearest, e.g. 40 px at density 2.0.
		double marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);

		// The window is narrowed only when the screen is wider than the content plus this margin;
		// otherwise the default width stays.
		if (metrics.widthPixels > contentWidth + (int)(marginPx + 0.5))
		{
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// Copies the current attributes so only the width changes.
			params.copyFrom(window.getAttributes());
			params.width = decorView.getMeasuredWidth();
			window.setAttributes(params);
		}


	}
}

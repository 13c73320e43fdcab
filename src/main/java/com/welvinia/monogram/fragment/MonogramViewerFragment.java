package com.welvinia.monogram.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.fragment.widget.MonogramPreviewPagerAdapter;

import java.util.List;

/**
 * A fragment containing the monogram viewer.
 * 
 * @see PageListener
 */
public class MonogramViewerFragment extends Fragment {

	/**
	 * A listener notified whenever the view is tapped or a page is selected.
	 */
	PageListener listener;

	/**
	 * The current scroll state of the view pager.
	 * 
	 * Used to ignore touches that end a drag.
	 */
	int pageState;

	/**
	 * An adapter used to populate the view pager.
	 * 
	 * @see MonogramPreviewPagerAdapter
	 */
	private MonogramPreviewPagerAdapter adapter;

	/**
	 * The pager showing the monogram previews.
	 * 
	 * @see ViewPager
	 */
	private ViewPager viewPager;

	/**
	 * Scroll to the specified page.
	 * 
	 * @param page the page to activate.
	 * 
	 * @see ViewPager
	 */
	public void setPage(int page) {
		viewPager.setCurrentItem(page);
	}

	/**
	 * Sets the items shown by the pager, or removes the adapter when null.
	 * 
	 * @param items a collection of items to show.
	 * 
	 * @see ViewPager
	 */
	public void setItems(List items) {

		MonogramPreviewPagerAdapter newAdapter = null;

		if (items != null)
		{
			// The field keeps the last non-null adapter. notifyPage and the lifecycle methods
			// still use it after a null call removes it from the pager.
			adapter = new MonogramPreviewPagerAdapter(getActivity(), items);
			newAdapter = adapter;	        
		}

		viewPager.setAdapter(newAdapter);
		
	}

	/**
	 * Refresh the view pager.
	 * 
	 * @param page the page to show, or -1 to keep the current one.
	 * 
	 * @see ViewPager
	 */
	public void notifyPage(int page) {

		// Requires an earlier setItems call with a non-null list.
		adapter.notifyDataSetChanged();

		// Jumps without animation. -1, or any negative value, keeps the current page.
		if (page > -1)
			viewPager.setCurrentItem(page, false);


	}

	/*
	 * Overrides Fragment
	 */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PageListener, or attaching throws ClassCastException.
		listener = (PageListener) activity;
	}

	/*
	 * Overrides Fragment
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_monogram_viewer, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.view_pager_monogram_preview);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A lift that ends a drag is not treated as a tap. Returning false lets the pager
				// still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_UP)
					if (pageState != ViewPager.SCROLL_STATE_DRAGGING)
						listener.onPageTapped();

				return false;
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state) {
				
				pageState = state;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}
			
		});

		return view;
	}

	/*
	 * Overrides Fragment
	 */

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/*
	 * Overrides Fragment
	 */

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the pages on return, since onStop released their bitmaps.
		if (adapter != null)
			notifyPage(-1);
	}

	/*
	 * Overrides Fragment
	 */

	@Override
	public void onStop() {
		super.onStop();
		if (adapter != null)
		{
			// Frees the preview bitmaps while the fragment is not visible.
			adapter.recycleAll();
			System.gc();
		}
	}

}

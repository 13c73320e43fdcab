/*
 * Shows saved designs full screen as pages. onCreate starts in the loading state. onLoad then
 * fills the viewer fragment, clamps the starting index from the intent and switches to idle, or
 * finishes the activity when there are no designs. Save, share and delete act on the current page,
 * and saving first needs the external-storage permission. Dialog results are routed by tag: one
 * starts SetWallpaperTask, one opens the system wallpaper screen, and one requests the permission.
 * Each visible period, from onStart to onStop, is one Flurry session.
 */
package com.welvinia.monogram;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvinia.monogram.fragment.DialogResultListener;
import com.welvinia.monogram.fragment.MessageDialogBuilder;
import com.welvinia.monogram.fragment.MonogramViewerFragment;
import com.welvinia.monogram.fragment.PageListener;
import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.services.LiveWallpaperService;
import com.welvinia.monogram.util.ToastUtils;
import com.flurry.android.FlurryAgent;

public class MonogramViewerActivity extends ApplicationActivity implements DialogResultListener, PageListener
{
	MonogramApplication application;
	int shortAnimTime;

	private SystemUiHelper systemUiHider;
	private FrameLayout contentLayout;
	LinearLayout controlsLayout;
	private Toast toast;
	private Button saveButton;
	private Button shareButton;
	private Button deleteButton;
	MonogramViewerFragment viewerFragment;
	private ProgressBar progressBar;
	
	/**
	 * Index of the shown page. It comes from the intent's monogramIndex extra (default 0), is
	 * clamped in onLoad and is updated by onPageSelected.
	 */
	int monogramIndex;
	/**
	 * Decides whether the Edit menu item is enabled and whether the read-only toast appears.
	 */
	private boolean editable;
	
	/**
	 * A non-null task field blocks another task of the same kind; the code below starts one only
	 * when its field is null.
	 */
	SaveCopyTask saveTask;
	DeleteItemTask deleteTask;
	SetWallpaperTask wallpaperTask;
	
	// 1 = loading, 2 = idle
	private int viewMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		System.out.println("DEBUGGO: MonogramViewerActivity OnCreate Start");
		setContentView(R.layout.activity_monogram_viewer);

		System.out.println("DEBUGGO: MonogramViewerActivity Getting views");
		application = (MonogramApplication)getApplication();
		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		
		// get views
		contentLayout = (FrameLayout)findViewById(R.id.layout_content);
		viewerFragment = (MonogramViewerFragment)getFragmentManager().findFragmentById(R.id.fragment_monogram_viewer);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar_busy);
		controlsLayout = (LinearLayout)findViewById(R.id.layout_controls);
		saveButton = (Button)findViewById(R.id.button_save);
		shareButton = (Button)findViewById(R.id.button_share);
		deleteButton = (Button)findViewById(R.id.button_delete);
		systemUiHider = SystemUiHelper.create(this, contentLayout, 6);

		System.out.println("DEBUGGO: MonogramViewerActivity Getting Intent and Intent info");
		// Without an intent, monogramIndex stays at its default of 0.
		if(getIntent() != null)
		{
			monogramIndex = getIntent().getIntExtra("monogramIndex", 0);
		}

		System.out.println("DEBUGGO: MonogramViewerActivity Setting up listeners..");
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				saveToGallery();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				shareMonogram();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				deleteMonogram();
			}
		});
		
		System.out.println("DEBUGGO: MonogramViewerActivity Setting up System UI Hider");
		// The system UI and controls start visible; each page tap toggles them through
		// onPageTapped.
		systemUiHider.attach();
		systemUiHider.show();
		systemUiHider.setListener(new SystemUiListener() 
		{
			@Override
			public void onVisibilityChanged(boolean visible) 
			{
				// When visible is false, the controls slide down by their own height, which
				// moves them off screen. 0 puts them back.
				controlsLayout.animate()
				.translationY(visible ? 0 : controlsLayout.getHeight())
				.setDuration(shortAnimTime);
			}
		});

		// viewMode starts at 0, so this first call is not skipped by setViewMode's equality check,
		// and the controls, fragment and menu stay hidden until onLoad.
		setViewMode(1);

		getActionBar().setDisplayUseLogoEnabled(true);

		System.out.println("DEBUGGO: MonogramViewerActivity OnCreate End");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// While loading, the menu is left empty. setViewMode invalidates the menu on each switch,
		// so it is rebuilt once idle.
		if(viewMode == 1) return true;
		
		getMenuInflater().inflate(R.menu.monogram_viewer, menu);

		if(!editable) 
		{
			MenuItem editItem = menu.getItem(0);
			editItem.setEnabled(false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId() == R.id.menu_edit)
		{
			openEditor();
		}
		
		// Every item is reported as handled, including items other than menu_edit.
		return true;
	}

	@Override
	protected void onReady() 
	{
		onLoad();
	}

	@Override
	protected void onPreLoad() 
	{
		setViewMode(1);
	}
	
	@Override
	protected void onLoad() 
	{
		System.out.println("DEBUGGO: MonogramViewerActivity onLoadingEnded start");
		// ApplicationLoadTask may call onLoad after the activity is destroyed; its views are then
		// left alone.
		if(isActivityDestroyed()) return;
		
		if(application.getMonogramCount() == 0) 
		{
			// With no designs there is nothing to page through, so the viewer closes.
			finish();
		}
		else
		{
			// Update viewerFragment
			viewerFragment.setItems(application.getMonograms());

			// Clamps an out-of-range extra. With 5 designs, an index of 7 becomes 4, and -2
			// becomes 0.
			if(monogramIndex < 0) monogramIndex = 0;
			else if(monogramIndex >= application.getMonogramCount())
			{
				monogramIndex = application.getMonogramCount() - 1;
			}
			viewerFragment.setPage(monogramIndex);
			// Called directly so that editable, the menu and the read-only toast match the
			// starting page.
			onPageSelected(monogramIndex);

			// Switch view mode
			setViewMode(2);
		}
		
		System.out.println("DEBUGGO: MonogramViewerActivity onLoadingEnded end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
		// Request 0 is the editor started by openEditor.
		case 0:
			
			// The editor reports an updated design
			if(resultCode == 10)
			{
				// Result 10 is also passed on to this activity's caller through setResult, so the
				// caller learns of the update too.
				viewerFragment.notifyPage(-1);
				setResult(10);
			}
			break;
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onPositiveClick(DialogFragment dialog) 
	{
		String tag = dialog.getTag();

		// Unrecognised tags, such as perm_write_ext_storage_permadenied, fall through with no
		// action.
		if(tag.equals("prompt_wallpaper_change"))
		{
			if(wallpaperTask == null)
			{
				wallpaperTask = new SetWallpaperTask(this);
				wallpaperTask.execute();
			}
		}
		else if(tag.equals("prep_wallpaper_change"))
		{	
			// Newer versions open the change-live-wallpaper screen with LiveWallpaperService
			// preselected through the component extra. Older versions only get the generic
			// live-wallpaper chooser.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				// Take user to change wallpaper screen
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(getPackageName(), LiveWallpaperService.class.getCanonicalName()));

				startActivityForResult(intent, 1);
			}
			else
			{
				// Take user to wallpaper picker
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivityForResult(intent, 2);
			}
		}
		else if(tag.equals("perm_write_ext_storage_rationale"))
		{
			// Request code 1 brings the answer back to case 1 of onRequestPermissionsResult.
			ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					1);
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialog) 
	{
		
	}

	@Override
	public void onNeutralClick(DialogFragment dialog) 
	{
		
	}

	@Override
	public void onDismissed(DialogFragment dialog) 
	{
		
	}

	@Override
	public void onCancelled(DialogFragment dialog) 
	{
		
	}

	@Override
	public void onPageTapped() 
	{
		systemUiHider.toggle();
	}

	private boolean hasStoragePermission()
	{
		// Before API 23, permissions are granted at install time, so no runtime check applies.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			// If granted, it starts the save that saveToGallery could not start. If denied and the
			// system will no longer show a rationale, it shows a dialog instead of asking again.
			case 1:

				// If request is cancelled, the result arrays are empty.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if(saveTask == null)
					{
						saveTask = new SaveCopyTask(this);
						saveTask.execute();
					}

				}
				else
				{
					if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						new MessageDialogBuilder()
								.setTitle(getString(R.string.perm_permadenied_title))
								.setMessage(getString(R.string.perm_permadenied_msg))
								.setPositiveButtonText("Close")
								.show(getFragmentManager(), "perm_write_ext_storage_permadenied");
					}
				}
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		systemUiHider.notifyVisibilityChanged();
	}
	
	@Override
	public void onPageSelected(int index) 
	{
		monogramIndex = index;
		// Only designs whose getVersionCreated is 17, the value SaveDesignTask stamps on each
		// save, can be edited. Any other value makes the design read-only.
		editable = application.getMonogram(monogramIndex).getVersionCreated() == 17;

		invalidateOptionsMenu();
		if(toast != null) 
		{
			// Cancels the previous read-only toast so paging quickly does not queue several
			// toasts.
			toast.cancel();
		}
		
		if(!editable)
		{
			showReadOnlyWarning();
		}
	}

	private void setViewMode(int mode)
	{
		// Calls with the current mode are ignored, so views are only changed on a real switch.
		if(viewMode == mode) return;

		viewMode = mode;

		// Hide or display views, depending on the mode
		if(viewMode == 1)
		{
			// invalidateOptionsMenu makes onCreateOptionsMenu run again against the new viewMode,
			// emptying the menu here and filling it in the other branch.
			invalidateOptionsMenu();
			controlsLayout.setVisibility(View.GONE);
			viewerFragment.getView().setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			viewerFragment.getView().setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
			controlsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void showReadOnlyWarning()
	{
		if(!editable)
		{
			toast = ToastUtils.makeToast(this, "Design is read-only", "This design was created with an older version of Monogram It, and is no longer editable.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	private void openEditor()
	{
    	Intent intent = new Intent(this, MonogramEditorActivity.class);
    	// REORDER_TO_FRONT brings an existing editor instance forward instead of stacking a new
    	// one, and the index extra tells it which design to open.
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	intent.putExtra("monogramIndex", monogramIndex);
    	startActivityForResult(intent, 0);
	}
	
	final void saveToGallery() 
	{
		// There are three paths. If the permission is held, SaveCopyTask starts. Otherwise, when
		// the system advises a rationale, a dialog is shown whose Continue button requests the
		// permission in onPositiveClick. In all other cases the request is sent directly.
		if(hasStoragePermission())
		{
			if(saveTask == null)
			{
				saveTask = new SaveCopyTask(this);
				saveTask.execute();
			}
		}
		else
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				new MessageDialogBuilder()
						.setTitle(getString(R.string.perm_rationale_title))
						.setMessage(getString(R.string.perm_rationale_msg))
						.setPositiveButtonText("Continue")
						.show(getFragmentManager(), "perm_write_ext_storage_rationale");
			}
			else
			{
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1);
			}
		}
	}
	
	final void shareMonogram()
	{
		// shareMonograms takes an index array, so the current page is wrapped in an array of one.
		int[] indices = new int[1];
		indices[0] = monogramIndex;
		
		application.shareMonograms(this, indices);
	}
	
	final void deleteMonogram()
	{
		// Ignored while a delete is already running.
		if(deleteTask == null)
		{
			deleteTask = new DeleteItemTask(this);
			deleteTask.execute();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, AnalyticsKeys.getFlurryKey());
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}

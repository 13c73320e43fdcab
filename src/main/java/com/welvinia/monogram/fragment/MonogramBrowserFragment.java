/*
 * Shows monograms in a grid sized from screen metrics and runs a contextual action mode for
 * picking several of them. Outside the mode, a tap goes to the host activity, and a long press
 * starts the mode and checks the pressed item. Inside the mode, taps toggle checks and refresh the
 * subtitle and menu items, and delete or share hands the sorted checked positions to the host.
 * Ending the mode clears the checks and restores single-tap behaviour.
 */
package com.welvinia.monogram.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.fragment.widget.MonogramThumbnailAdapter;
import com.welvinia.monogram.util.ScreenMetrics;

import java.util.Arrays;
import java.util.List;

/**
 * This fragment manages the monogram browser page and provides hooks to
 * manipulate the items.
 */
public class MonogramBrowserFragment extends Fragment implements ActionMode.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private SelectionCallback callback;
    private GridView         monogramGrid;
    private MonogramThumbnailAdapter monogramAdapter;
    private ActionMode       actionMode;

    /**
     * Toggles the first two items of the action menu, so it may only be called while actionMode is
     * non-null.
     */
    private void setMenuItemsVisible(boolean visible) {
        Menu menu = actionMode.getMenu();
        menu.getItem(0).setVisible(visible);
        menu.getItem(1).setVisible(visible);
    }

    /**
     * With zero checked items the subtitle is cleared and both actions are hidden; two or more
     * show the count, so 3 checked reads "3 item selected".
     */
    private void updateSelectionTitle() {
        switch (monogramGrid.getCheckedItemCount()) {
            case 0:
                actionMode.setSubtitle(null);
                setMenuItemsVisible(false);
                break;

            case 1:
                actionMode.setSubtitle("One item selected");
                setMenuItemsVisible(true);
                break;

            default:
                actionMode.setSubtitle(monogramGrid.getCheckedItemCount() + " item selected");
                setMenuItemsVisible(true);
                break;
        }
    }

    private int[] getCheckedPositions() {
        SparseBooleanArray checkedPositions = monogramGrid.getCheckedItemPositions();
        // Sized by the checked count, which equals the number of true values in the array, so the
        // loop's j fills it exactly.
        int[] positions = new int[monogramGrid.getCheckedItemCount()];

        // Each key of the checked-state array is a grid position; an unchecked item stays in it
        // with the value false.
        for (int i = 0, j = 0; i < checkedPositions.size(); ++i)
            if (checkedPositions.valueAt(i))
                positions[j++] = checkedPositions.keyAt(i);

        // Return the positions in ascending order
        Arrays.sort(positions);
        return positions;
    }

    private void clearSelection() {
        monogramGrid.clearChoices();

        // Reset the activated state of the visible children as well
        int count = monogramGrid.getChildCount();
        for(int i = 0; i < count; ++i) {
            monogramGrid.getChildAt(i).setActivated(false);
        }
    }

    /**
     * Triggers a notifyDataSetChanged() on the adapter to refresh list
     * contents.
     */
    public void refreshGrid() {
        if (monogramAdapter != null) {
            monogramAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set the model for the thumbnail grid view.
     *
     * @param items the item list to display
     */
    public void setMonograms(List items) {
        // A null list removes the adapter, and refreshGrid then does nothing until a new list is
        // set; monogramGrid must already exist, so onCreateView has to have run.
        monogramAdapter = (items == null)? null : new MonogramThumbnailAdapter(getActivity(), items);
        monogramGrid.setAdapter(monogramAdapter);
    }

    /**
     * Starts the selection mode for this fragment.
     */
    public void startSelection() {
        // actionMode is set in onCreateActionMode, so a call while a mode is open is ignored.
        if (actionMode == null)
            monogramGrid.startActionMode(this);
    }

    /**
     * Closes the current selection mode.
     */
    public void finishSelection() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * The mode is not finished here; it stays open until finishSelection or the user closes it,
     * and unknown item ids still return true.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                callback.onItemsRemoved(getCheckedPositions());
                break;

            case R.id.menu_share:
                callback.onShareRequested(getCheckedPositions());
                break;
        }

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (SelectionCallback) activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;

        monogramGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        // Long press stays disabled for the mode's lifetime and is re-enabled in
        // onDestroyActionMode.
        monogramGrid.setLongClickable(false);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.multi_monogram_editor, menu);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monogram_browser, container, false);

        ScreenMetrics metrics = ScreenMetrics.getInstance(getActivity());

        // Columns take whole item widths, and the leftover width is split into cols + 1 equal gaps
        // used for spacing and padding; for example, width 1080 and item width 300 give 3 columns
        // and (1080 - 900) / 4 = 45.
        int cols = metrics.getWidth() / metrics.getItemWidth();
        int spacing = (metrics.getWidth() - (metrics.getItemWidth() * cols)) / (cols + 1);

        monogramGrid = (GridView) view.findViewById(R.id.grid_view_monograms);
        monogramGrid.setNumColumns(cols);
        monogramGrid.setColumnWidth(metrics.getItemWidth());
        monogramGrid.setHorizontalSpacing(spacing);
        monogramGrid.setVerticalSpacing(spacing);
        monogramGrid.setPadding(spacing, spacing, spacing, spacing);
        monogramGrid.setLongClickable(true);
        monogramGrid.setOnItemClickListener(this);
        monogramGrid.setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether through finishSelection or by the user; clearing
        // actionMode sends later taps to the host again.
        actionMode = null;
        clearSelection();

        monogramGrid.setChoiceMode(GridView.CHOICE_MODE_NONE);
        monogramGrid.setLongClickable(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Inside selection mode the grid has already toggled the tapped item's check, so only the
        // title and menu need updating.
        if (actionMode == null) {
            callback.onItemTapped(position);
        } else {
            updateSelectionTitle();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            startSelection();
            // startActionMode has run onCreateActionMode, so the grid is in multiple-choice mode
            // when this item is checked.
            monogramGrid.setItemChecked(position, true);
            updateSelectionTitle();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle("Select Items");
        updateSelectionTitle();
        // Runs after updateSelectionTitle, so both actions stay hidden after each prepare until
        // the next updateSelectionTitle call, even if items are checked.
        setMenuItemsVisible(false);
        return true;
    }
}

package com.welvinia.monogram.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.fragment.widget.PaletteAdapter;
import com.welvinia.monogram.fragment.widget.ResourceAdapter;
import com.welvinia.monogram.resource.BrushResource;
import com.welvinia.monogram.resource.ImageResource;
import com.welvinia.monogram.resource.Palette;
import com.welvinia.monogram.resource.Resource;
import com.welvinia.monogram.resource.StyleResource;
import com.welvinia.monogram.store.OwnershipStore;
import com.meetme.android.horizontallistview.HorizontalListView;

/**
 * Handles the bars at the bottom of the editor.
 */
public class EditorBarsFragment extends Fragment {
    private int                 animationDuration;
    private SelectionState      backgroundState;
    private PaletteAdapter      colorAdapter;
    private HorizontalListView  colorsList;
    private RelativeLayout      configBarsLayout;
    // 0: none, 1: background, 2: sticker, 3: font, 4: keyboard
    private int                 currentTab;
    private PaywallListener     dialogCallback = new EditorBarsPaywallListener(this);
    private TextView            designElementsText;
    private SelectionState      fontState;
    private ItemSelectionListener host;
    private ResourceAdapter     resourceAdapter;
    private HorizontalListView  resourcesList;
    private int                 selectedItem, selectedSubItem;
    private boolean             barsHidden, subItemPicked;
    private SelectionState      stickerState;

    public EditorBarsFragment() {
        currentTab = 0;
        selectedItem = selectedSubItem = -1;
        subItemPicked = false;
        barsHidden = false;
    }

    /**
     * Only tabs 1 to 3 have state. Tab 0 (none) and tab 4 (keyboard) return null, and callers
     * treat null as "no selectable bar".
     */
    private SelectionState getTabState(int tab) {
        switch (tab) {
            case 1:
                return backgroundState;
            case 2:
                return stickerState;
            case 3:
                return fontState;
            default:
                return null;
        }
    }

    /**
     * Internal handler for item selection, shows the paywall for items that
     * are not available and keeps the color bar in sync with the selection.
     *
     * @param pos               position in the list to select
     * @param notifySelection   if true, the host activity should be notified about the
     *                          selection change
     */
    void selectItem(int pos, boolean notifySelection) {
        // Selections are ignored while no tab or the keyboard tab is open.
        SelectionState tabState = getTabState(currentTab);
        if (tabState == null)
            return;

        Activity activity = getActivity();
        // When the item is not owned, the paywall opens with the item position in width and the
        // selection stays unchanged. After a purchase, the paywall listener calls this method
        // again with the same position.
        if (!OwnershipStore.getInstance(activity).isIdAvailable(tabState.items[pos].getUid())) {
            Dimensions dimensions = new Dimensions();
            dimensions.width = pos;
            dimensions.height = -1;
            PaywallDialogFragment.showPaywall(activity.getFragmentManager(), dimensions, dialogCallback);
        } else {
            Resource item = tabState.items[pos];

            boolean changed;
            // Tapping the already selected item only notifies the host again, with changed set to
            // false.
            if (pos != selectedItem) {
                // The sticker tab keeps the palette only when leaving its target item
                boolean scrollColors = selectedItem > -1 &&
                        tabState.items[selectedItem].usesSharedPalettes() && item.usesSharedPalettes() &&
                        (currentTab != 2 || selectedItem != tabState.defaultItem);

                selectedItem = pos;
                changed = true;

                colorAdapter.setCategory(item);

                int prevSubItem = selectedSubItem;
                if (scrollColors) {
                    // The palette index carries over between items that share palettes, but only
                    // if the user picked a shade. An index past the new item's palettes is clamped
                    // to the last one. For example, index 6 on an item with 4 palettes becomes 3.
                    if (!subItemPicked || prevSubItem == -1) {
                        selectedSubItem = item.getDefaultPaletteIndex();
                    } else if (prevSubItem >= item.getPalettes().length) {
                        selectedSubItem = item.getPalettes().length - 1;
                    }
                } else {
                    selectedSubItem = item.getDefaultPaletteIndex();

                    // Reset the color list scroll position
                    colorsList.scrollTo(0);
                }

                // The color bar is only updated when the palette was reset or the carried index
                // changed. A -1 index hides the bar and forgets the user's pick.
                if (!scrollColors || prevSubItem != selectedSubItem) {
                    if (selectedSubItem != -1) {
                        animateColorBar(true, true);
                    } else {
                        subItemPicked = false;
                        animateColorBar(false, true);
                    }
                }

            } else {
                changed = false;
            }

            if (notifySelection) {
                // Here selectedItem equals pos in both branches.
                item = tabState.items[selectedItem];
                int[] colors = getColorsOf(item, selectedSubItem);
                host.onItemSelected(currentTab, item, colors, changed);
            }
        }
    }

    /**
     * Set the model for the horizontal list view, the current tab will get the
     * changes reflected immediately.
     *
     * @param tab       tab ID
     * @param items     resource items for the adapter
     * @param pos       selected position
     */
    private void setTabItems(int tab, Resource[] items, int pos) {
        // The tab must be 1, 2 or 3; other values have no state object.
        SelectionState tabState = getTabState(tab);
        tabState.items = items;
        tabState.defaultItem = pos;

        // The open tab is updated live. Other tabs only record selectedItem and selectedSubItem,
        // which restoreTabState reads when the tab is opened. A subItemPicked of false marks the
        // default shade as not user-picked.
        if (currentTab == tab) {
            // Apply the change immediately because we are already in the correct tab.
            animateColorBar(false, false);
            resourceAdapter.setItems(items);
            selectedItem = pos;
            subItemPicked = false;
            if (pos >= 0) {
                // The default shade is taken as it is, not as a user pick: no paywall, and the
                // host hears of it once, below.
                selectedSubItem = items[pos].getDefaultPaletteIndex();
            } else {
                selectedSubItem = -1;
            }

        } else {
            tabState.selectedItem = pos;
            tabState.subItemPicked = false;

            if (pos >= 0) {
                tabState.selectedSubItem = items[pos].getDefaultPaletteIndex();
            } else {
                tabState.selectedSubItem = -1;
            }
        }

        // The host hears about the new default selection even when the tab is not showing, always
        // with changed set to true.
        if (pos >= 0) {
            Resource selectedResource = items[pos];
            int[] colors = getColorsOf(selectedResource, selectedResource.getDefaultPaletteIndex());
            host.onItemSelected(tab, selectedResource, colors, true);
        }
    }

    /**
     * Animate visibility changes of a provided view by fading in/out the view.
     *
     * @param view      the {@link View} to fade in or out
     * @param visible   true to fade in, false to fade out and hide
     * @param animate   animate the change if true, otherwise apply it immediately
     */
    private void animateView(View view, boolean visible, boolean animate) {
        // A duration of 0 means it has not been read yet, so the resource is loaded on first use.
        if (animationDuration == 0) {
            animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        }

        // Stops a running fade so it cannot finish on top of the state set below.
        view.animate().cancel();

        if (animate) {
            // Starts from the opposite alpha, so the fade always covers the full range.
            view.setAlpha(visible? 0.0f : 1.0f);
            view.animate().alpha(visible? 1.0f : 0.0f).setDuration(animationDuration)
                    .setListener(new VisibilityAnimatorListener(view, visible));

        } else {
            view.setAlpha(visible? 1.0f : 0.0f);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Restore the status of a tab saved on a state object.
     *
     * @param tabState  the state object to use
     */
    private void restoreTabState(SelectionState tabState) {
        selectedItem = tabState.selectedItem;
        selectedSubItem = tabState.selectedSubItem;

        resourceAdapter.setItems(tabState.items);
        // A locked tab bypasses the palette paywall in selectColor, so its flag is passed to the
        // adapter as the unlocked state.
        colorAdapter.setAllUnlocked(tabState.locked);

        // Resume the resource type if a specific one is selected
        if (selectedItem > -1) {
            colorAdapter.setCategory(tabState.items[selectedItem]);
            subItemPicked = tabState.subItemPicked;

            if (selectedSubItem > -1) {
                animateColorBar(true, false);
            } else {
                animateColorBar(false, false);
            }

        } else {
            animateColorBar(false, false);
        }

        resourcesList.scrollTo(tabState.resourcesScrollX);
        colorsList.scrollTo(tabState.colorsScrollX);
    }

    private void animateColorBar(boolean visible, boolean animate) {
        animateView(colorsList, visible, animate);
    }

    /**
     * Returns null when no shade is selected or when the index is past the item's palettes. The
     * host then receives null colors.
     */
    private int[] getColorsOf(Resource resource, int subItem) {
        if (subItem > -1) {
            Palette[] palettes = resource.getPalettes();
            if (subItem < palettes.length)
                return palettes[subItem].getColors();
        }
        return null;
    }

    final void refreshAdapters() {
        resourceAdapter.notifyDataSetChanged();
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the scroll offsets and selection that restoreTabState reads back. resourcesScrollX and
     * colorsScrollX hold scroll offsets, selectedItem and selectedSubItem hold indices, and
     * subItemPicked holds whether the user picked the shade.
     */
    private void saveTabState(int tab) {
        SelectionState tabState = getTabState(tab);
        if (tabState == null)
            return;

        tabState.resourcesScrollX = resourcesList.getCurrentScrollX();
        tabState.selectedItem = selectedItem;
        tabState.subItemPicked = subItemPicked;

        tabState.colorsScrollX = colorsList.getCurrentScrollX();
        tabState.selectedSubItem = selectedSubItem;
    }

    /**
     * Internal handler for palette shade selection.
     *
     * @param pos
     *            position in the list to select
     * @param notifySelection
     *            if true, a change event will be generated at the end of call
     */
    void selectColor(int pos, boolean notifySelection) {
        SelectionState tabState = getTabState(currentTab);
        if (tabState == null)
            return;

        // Locked tabs never show the palette paywall. Otherwise a non-free palette opens the
        // paywall with the position in height, as long as nothing has been purchased yet. Requires
        // selectedItem to be a valid index.
        if (!tabState.locked) {
            Activity activity = getActivity();

            if (!OwnershipStore.getInstance(activity).hasAnyPurchased() && !tabState.items[selectedItem].getPalettes()[pos].isFree()) {
                Dimensions dimensions = new Dimensions();
                dimensions.width = -1;
                dimensions.height = pos;
                PaywallDialogFragment.showPaywall(activity.getFragmentManager(), dimensions, dialogCallback);
                return;
            }
        }

        boolean changed;
        if (pos != selectedSubItem) {
            // Marks the shade as user-picked, so selectItem keeps it when moving to another item
            // that shares palettes.
            subItemPicked = true;
            selectedSubItem = pos;
            changed = true;
        } else {
            changed = false;
        }

        if (notifySelection) {
            Resource selectedResource = tabState.items[selectedItem];
            int[] colors = getColorsOf(selectedResource, selectedSubItem);
            host.onItemSelected(currentTab, selectedResource, colors, changed);
        }
    }

    private void animateConfigBars(boolean visible, boolean animate) {
        animateView(configBarsLayout, visible, animate);
    }

    private void restoreTab(int tab) {
        SelectionState tabState = getTabState(tab);
        if (tabState != null)
            restoreTabState(tabState);
    }

    // Open called tab and close previous one, or if called tab equals current
    // one hide the configuration bars
    final void switchTab(int tab) {
        // The outgoing tab is saved first, because restoreTab overwrites selectedItem,
        // selectedSubItem and subItemPicked.
        int prevTab = currentTab;

        // Store current tab now, before any action is performed
        saveTabState(prevTab);

        // The keyboard tab hides the bars at once and restores nothing. Because currentTab becomes
        // 4, item and color taps are ignored.
        if (tab == 4) {
            animateConfigBars(false, false);

        } else if (tab == prevTab) {
            animateConfigBars(false, true);
            // Closing the open tab leaves no tab selected
            tab = 0;

        } else {
            // The bars are hidden instantly, refilled, then faded in, so the new tab's contents
            // never show during a fade.
            animateConfigBars(false, false);
            restoreTab(tab);
            animateConfigBars(true, true);
        }

        currentTab = tab;
        // Passes the old and new tab ids; the new one is 0 when the open tab was closed.
        host.onTabChanged(prevTab, currentTab);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Show or hide the design elements text.
     *
     * @param visible if the text should be visible
     */
    public void setBarsVisible(boolean visible) {
        // Does nothing when the requested visibility already matches.
        if (!visible == barsHidden)
            return;

        barsHidden = !visible;
        designElementsText.setVisibility(visible ? ViewGroup.VISIBLE : ViewGroup.GONE);
    }

    /**
     * Replaces the backgrounds being displayed in the bar.
     *
     * @param backgrounds the new background resources
     */
    public void setBackgrounds(ImageResource[] backgrounds, int position) {
        setTabItems(1, backgrounds, position);
    }

    /**
     * Replaces the fonts being displayed in the bar.
     *
     * @param fonts the new font resources
     */
    public void setFonts(StyleResource[] fonts, int position) {
        setTabItems(3, fonts, position);
    }

    /**
     * Replaces the stickers being displayed in the bar.
     *
     * @param stickers the new sticker resources
     */
    public void setStickers(BrushResource[] stickers, int position) {
        setTabItems(2, stickers, position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement ItemSelectionListener, otherwise the cast throws
        // ClassCastException.
        host = (ItemSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_bars, container, false);

        designElementsText = (TextView) view.findViewById(R.id.text_view_design_elements);

        configBarsLayout = (RelativeLayout) view.findViewById(R.id.layout_configuration_bars);
        colorsList = (HorizontalListView) view.findViewById(R.id.list_colors);
        resourcesList = (HorizontalListView) view.findViewById(R.id.list_resources);

        view.findViewById(R.id.button_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        view.findViewById(R.id.button_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        });

        view.findViewById(R.id.button_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(3);
            }
        });

        view.findViewById(R.id.button_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(4);
            }
        });

        resourcesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, true);
            }
        });

        colorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColor(position, true);
            }
        });

        // The state objects only exist after this point, so setBackgrounds, setStickers and
        // setFonts must not run before the view is created.
        backgroundState = new SelectionState();
        stickerState = new SelectionState();
        fontState = new SelectionState();

        resourceAdapter = new ResourceAdapter(getActivity(), null);
        resourcesList.setAdapter(resourceAdapter);

        colorAdapter = new PaletteAdapter(getActivity(), null);
        colorsList.setAdapter(colorAdapter);

        // Background palettes skip the paywall only after a purchase. Sticker and font palettes
        // always skip it.
        if (OwnershipStore.getInstance(view.getContext()).hasAnyPurchased())
            backgroundState.locked = true;

        stickerState.locked = true;
        fontState.locked = true;

        // Start with both bars hidden
        animateColorBar(false, false);
        animateConfigBars(false, false);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}

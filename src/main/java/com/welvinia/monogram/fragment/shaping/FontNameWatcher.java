package com.welvinia.monogram.fragment.shaping;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welvinia.monogram.resource2.FontDescriptor;
import com.welvinia.monogram.util.ToastUtils;

/**
 * Checks edits to the name field against the current font through the renderer. A rejected edit
 * puts the last filtered text back in the field.
 */
public class FontNameWatcher implements TextWatcher {

    private String         savedName    = "";
    private String         name         = "";
    /**
     * One-slot out-parameter: filterText writes the filtered text into element 0.
     */
    private String[]       validated    = new String[1];
    private EditText       editText;
    private MonogramRenderer renderer;
    /**
     * Set just before a programmatic setText, so the next afterTextChanged skips validation once.
     */
    private boolean        ignoreNextChange;
    private Toast          toast;

    /**
     * Stays -1 until the theme's actionBarSize resolves. While it is -1, resolution is retried on
     * every toast.
     */
    private int            toastOffset = -1;

    public FontNameWatcher(MonogramRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Shows an error toast from validation results
     * @param validationResult the flags returned by the renderer, 0 when valid
     * @param lengthLimit false when the text was only truncated for the font
     */
    private void showCharacterError(int validationResult, boolean lengthLimit) {
        // If no error is set, dismiss any shown toast
        if (validationResult == 0)
        {
            dismissToast();
        }
        else
        {
            // Toast parameters
            String title;
            String subtitle = null;
            int length = Toast.LENGTH_LONG;

            // Only loadFont passes false. In that case this message wins over any flag bits.
            if (!lengthLimit) // Truncated to accommodate font constraints
            {
                title = "Some text was hidden to match the style of this font.";
            }
            else if ((validationResult & 2) > 0)
            {
                title = "Font length limit reached";
                subtitle = "This font does not support full names. Please try a different font.";
            }
            else if ((validationResult & 4) > 0)
            {
                title = "Only second character of this font may be an ampersand.";
                length = Toast.LENGTH_SHORT;
            }
            else
            {
                title = "Invalid character for this font.";
                length = Toast.LENGTH_SHORT;
            }
            showToast(title, subtitle, length);
        }
    }

    /**
     * Shows the toast
     * @param title    The title of the toast
     * @param subtitle The subtitle of the toast
     * @param length   The length of show time
     */
    private void showToast(String title, String subtitle, int length) {
        // Dismiss any former toast
        if (toast != null)
        {
            toast.cancel();
        }

        // Calculate the height
        if (toastOffset == -1)
        {
            // bindEditText must have been called before any toast is shown.
            Context context = this.editText.getContext();
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                toastOffset = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
            }
        }

        // Create the toast
        toast = ToastUtils.makeToast(editText.getContext(), title, subtitle, length);
        // Places the toast at the top, one action bar height down.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toastOffset);
        toast.show();
    }

    /**
     * Passes the name to the renderer
     * @param name the name to apply
     * @param updateField whether the edit field should show the name too
     */
    private void applyName(String name, boolean updateField) {
        if (updateField)
        {
            setFieldText(name);
        }
        renderer.setText(name);
    }

    /**
     * Sets the field text without treating it as a user edit
     * @param text the text to show
     */
    private void setFieldText(String text) {
        // Must be set before setText, because setText runs afterTextChanged before it returns.
        this.ignoreNextChange = true; // indicates this is not triggered by the user
        this.editText.setText(text); // triggers afterTextChanged
    }

    /**
     * Dismiss any shown toasts
     */
    private void dismissToast() {
        if (toast != null)
        {
            toast.cancel();
        }
    }

    /**
     * Shows the keyboard
     */
    private void showKeyboard() {
        // Set focus to the name field
        editText.requestFocus();

        // Show the keyboard
        InputMethodManager mgr = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hide the keyboard
     */
    private void hideKeyboard() {
        // Close the keyboard
        InputMethodManager mgr = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }

    /**
     * Starts the editing events
     */
    public void startEditing() {

        // Snapshot that cancelEditing(true) restores.
        this.savedName = this.name;

        renderer.filterText(name, validated);
        // The field shows the name filtered for the current font, which can be shorter than
        // this.name.
        setFieldText(validated[0]);
        this.showKeyboard();
    }

    /**
     * Sets the text colour in the MonogramRenderer
     */
    public void setTextColor(int color) {
        renderer.setTextColor(color);
    }

    /**
     * Attaches this watcher to the edit field
     */
    public void bindEditText(EditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
    }

    /**
     * Makes a font selection in the MonogramRenderer
     */
    public void loadFont(FontDescriptor fontDescriptor) {
        // Put the new font into the view
        this.renderer.setText("");
        this.renderer.applySettings(fontDescriptor);

        // Validate the name against the font and show an error toast if unsuccessful.
        int filterFlags = this.renderer.filterText(this.name, this.validated);
        // False makes any nonzero result report hidden text rather than a specific error.
        showCharacterError(filterFlags, false);

        // this.name keeps the unfiltered name. A later loadFont filters it again, so a less
        // restrictive font can show it in full.
        this.applyName(this.validated[0], true);
    }

    /**
     * Sets the name to the renderer
     */
    public void setName(String name) {
        this.name = name;
        applyName(name, true);
    }

    /**
     * Finishes editing. Dismisses the keyboard, restores the saved name if edits are deleted
     */
    public void cancelEditing(boolean deleteEdits) {
        if (deleteEdits)
        {
            this.name = savedName;
            this.renderer.filterText(this.name, this.validated);
            // Only the renderer gets the restored name. The field text is left as it is.
            this.applyName(this.validated[0], false);
        }

        this.hideKeyboard();
    }


    /**
     * Validates user edits against the font.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (!this.ignoreNextChange)
        {
            // Try to apply changes, validating as we go
            String editedName = editable.toString();
            // Any nonzero result rejects the whole edit, and this.name keeps its previous value.
            int filterFlags = this.renderer.filterText(editedName, this.validated);
            showCharacterError(filterFlags, true);
            if (filterFlags == 0)
            {
                // Changes are ok, so set them
                this.name = editedName;
                this.applyName(this.name, false);
            }
            else
            {
                // Changes are not ok, so reset the field
                this.setFieldText(this.validated[0]);
            }
        }
        else
        {
            // Programmatic change: reset the state and move the cursor to the end
            this.ignoreNextChange = false;
            this.editText.setSelection(this.editText.length());
        }
    }

    /**
     * Returns the name associated with the watcher
     */
    public String getName() {
        return name;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}

package com.welvinia.monogram.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvinia.monogram.resource.BrushResource;
import com.welvinia.monogram.resource.StyleResource;
import com.welvinia.monogram.resource2.SimpleImageDescriptor;
import com.welvinia.monogram.resource2.FontDescriptor;
import com.welvinia.monogram.resource2.FontImageDescriptor;
import com.welvinia.monogram.model.BackgroundResource;
import com.welvinia.monogram.model.ImageResource;
import com.welvinia.monogram.model.Resource;
import com.welvinia.monogram.model.TextResource;
import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.fragment.shaping.FigureFactory;
import com.welvinia.monogram.fragment.shaping.FontNameWatcher;
import com.welvinia.monogram.fragment.shaping.MonogramRenderer;
import com.welvinia.monogram.fragment.shaping.TransparentFigureFactory;
import com.welvinia.monogram.graphics.figure.BitmapFigure;
import com.welvinia.monogram.graphics.figure.Figure;
import com.welvinia.monogram.graphics.figure.SVGFigure;
import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.util.ColorUtils;
import com.welvinia.monogram.util.ScreenMetrics;
import com.welvinia.monogram.widget.ImageLoadCallback;
import com.welvinia.monogram.widget.ShapingTextView;
import com.welvinia.monogram.widget.SmartImageView;

import java.util.List;

/**
 * A fragment containing the monogram editor view.
 * 
 * @see PageNavigationListener
 */
public class MonogramEditorFragment extends Fragment
{

	/**
	 * A bitmap background image.
	 */
    private SmartImageView backgroundImage;

    /**
     * A stylized sticker image.
     */
    SmartImageView stickerImage;

    /**
     * Draws the monogram text.
     * 
     * @see ShapingTextView
     */
    private ShapingTextView shapingTextView;

    /**
     * Renders the text onto the shaping text view.
     * 
     * @see MonogramRenderer
     */
    MonogramRenderer textRenderer;

    /**
     * Connects the text entry field to the renderer.
     * 
     * @see FontNameWatcher
     */
    private FontNameWatcher textEditor;

    /**
     * Bit flags of figures that are still loading (1: background, 2: sticker).
     * 
     * Used for multi-threaded coordination.
     */
    private volatile int busyFlags;

    /**
     * Guards the busy flags.
     */
    private final Object lock = new Object();

    /**
     * The host activity, notified when the editor becomes busy and when it is
     * idle again.
     */
    private PageNavigationListener callback;

    /**
     * A dummy field that receives the text entry.
     */
    private EditText textView;

    /**
     * Resource container for information about the background graphic.
     */
    private BackgroundResource backgroundResource;

    /**
     * Resource container for information about the main graphic.
     */
    private ImageResource brushResource;

    /**
     * Resource container for information about the text styling.
     */
    private TextResource textResource;

    /**
     * Check if a resource lacks a loaded descriptor.
     * 
     * @param resource a resource to test
     * @return true if the descriptor or its content is missing.
     */
    private boolean isEmpty(Resource resource) {

        // A resource counts as empty when it has no descriptor or its descriptor provides nothing.
        // Callers then skip drawing instead of casting a missing value.
        DescriptorReference descriptor = resource.getDescriptor();
        return (descriptor == null) || (descriptor.provide() == null);
    }

    /**
     * Render the bitmap background.
     * 
     * Note: Drawing is asynchronous.
     */
    private void applyBitmapFigure()
    {
        Figure figure = null;
        // A loaded descriptor takes priority. The local background path is used only when the
        // resource is empty.
        boolean empty = isEmpty(backgroundResource);
        
        if (!empty)
        {
            DescriptorReference desc = backgroundResource.getDescriptor();
            // The descriptor value must be a SimpleImageDescriptor here; any other type throws
            // ClassCastException.
            SimpleImageDescriptor descriptor = (SimpleImageDescriptor) desc.getDescriptor();
            int[] colors = backgroundResource.getColors();

            figure = FigureFactory.createFigure(getActivity(), descriptor, colors);
        }
        else
        {
           // Set by setBitmapFile, which also clears the resource name and colors.
           String backgroundPath = backgroundResource.getBackgroundPath();

           if (backgroundPath != null)
               figure = new BitmapFigure(getActivity(), backgroundPath, false);
        }

        // With neither a descriptor nor a path, the current bitmap stays on screen and no busy
        // flag is raised.
        if (figure != null)
        {
            // Raised before loading so renderBitmap waits. The load callback clears bit 1.
            addBusyFlag(1);
            backgroundImage.recycleBitmap();

            backgroundImage.loadFigureWithCallback(figure, new ImageLoadCallback() {

                @Override
                public void onImageLoaded(SmartImageView view, Figure figure, Bitmap bitmap) {
                    removeBusyFlag(1);
                }
            });
        }
    }

    /**
     * Render the text styling.
     */
    private void applyTextFigure()
    {
        boolean empty = isEmpty(textResource);

        if (!empty)
        {
            DescriptorReference desc = textResource.getDescriptor();
            FontDescriptor descriptor = (FontDescriptor) desc.getDescriptor();
            textEditor.loadFont(descriptor);
            // Only the first color is used; an empty color array throws here.
            int color = textResource.getColors()[0];
            textEditor.setTextColor(color);
            // Run again so the color just selected is checked against the graphic's color.
            updateTextColor();
        }
    }

    /**
     * Set the text color based on the SVG graphic.
     * 
     * White text on a white graphic is drawn in black instead.
     */
    private void updateTextColor()
    {
        // Both the graphic and the text must be loaded to compare colors. Otherwise the color set
        // by the caller stays.
        if ((brushResource == null) || isEmpty(brushResource))
            return;
        
        if ((textResource == null) || isEmpty(textResource))
            return;
        
        String fileName;
        
        { DescriptorReference desc = brushResource.getDescriptor();
        FontImageDescriptor descriptor = (FontImageDescriptor) desc.getDescriptor();
        // Lowercased so the file name check below ignores case.
        fileName = descriptor.getFileName().toLowerCase();
        }
        
        // graphicColor holds the graphic's first color, or black when the graphic has no colors.
        String graphicColor = "#000000";

        int[] colors = brushResource.getColors();

        if ((colors != null) && (colors.length > 0))
        	graphicColor = ColorUtils.formatColor(colors[0]);
        
        // For this one graphic file the graphic's color counts as white, whatever its colors are.
        if (fileName.equals("2091.svg"))
        	graphicColor = "#ffffff";
        
        // textColor holds the text resource's first color, or white when it has no colors.
        String textColor = "#ffffff";
        
        colors = textResource.getColors();

        if ((colors != null) && (colors.length > 0))
        	textColor = ColorUtils.formatColor(colors[0]);

        // Only a white-on-white pair becomes black text. Every other case uses the text resource's
        // own first color.
        if (textColor.equals(graphicColor) && graphicColor.equals("#ffffff"))
            textEditor.setTextColor(ColorUtils.parseColor("#000000"));
        else
            textEditor.setTextColor(textResource.getColors()[0]);
    }

    /**
     * Render the graphic.
     * 
     * Note: Drawing is asynchronous.
     */
    private void applySvgFigure()
    {
        SVGFigure figure = null;
        boolean empty = isEmpty(brushResource);

        if (!empty)
        {
            DescriptorReference desc = brushResource.getDescriptor();
            FontImageDescriptor descriptor = (FontImageDescriptor) desc.getDescriptor();
            int[] colors = brushResource.getColors();

            // If no figure is created, nothing loads and no busy flag is set.
            figure = TransparentFigureFactory.createTransparentFigure(getActivity(), descriptor, colors);
        }

        if (figure != null)
        {
            // Bit 2 tracks the graphic. It is cleared in the load callback after the text bounds
            // are set.
            addBusyFlag(2);
            DescriptorReference desc = brushResource.getDescriptor();
            // A final copy for the callback, which needs this descriptor's font frame.
            final FontImageDescriptor descriptor = (FontImageDescriptor) desc.getDescriptor();
            stickerImage.recycleBitmap();

            stickerImage.loadFigureWithCallback(figure, new ImageLoadCallback() {

                @Override
                public void onImageLoaded(SmartImageView view, Figure figure, Bitmap bitmap)
                {
                    int width = 0;
                    int height = 0;
                    // A null bitmap gives a zero-sized frame in the centre of the view.
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    ViewGroup.LayoutParams params = stickerImage.getLayoutParams();
                    // Centres the bitmap in the sticker view's layout size. Integer division
                    // happens before the float conversion, e.g. width 1080 and bitmap 801 give x =
                    // 139.
                    float x = (params.width - width) / 2;
                    float y = (params.height - height) / 2;
                    RectF frame = new RectF(x, y, x + width, y + height);
                    // The text is laid out against the loaded graphic. The bounds are set before
                    // the busy flag is released, so renderBitmap sees them.
                    textRenderer.setBounds(frame, descriptor.getFontFrame());

                    removeBusyFlag(2);
                }
            });
        }
        // Runs right away, not after loading, since it reads only descriptors and colors.
        updateTextColor();
    }

    /**
     * Render the current state as a bitmap.
     * 
     * Waits until all pending figures have been loaded.
     * 
     * @param context an environment.
     * @return a bitmap of the current state.
     */
    public Bitmap renderBitmap(Context context)                        
    {
        // Blocks the caller, polling every 100 ms, until both figures have loaded. An interrupt
        // returns null.
        while (busyFlags != 0) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        ScreenMetrics metrics = ScreenMetrics.getInstance(context);
        int width = metrics.getWidth();
        int height = metrics.getHeight();

        // Same size as the three layers set in onCreateView. RGB_565 has no alpha, so the canvas
        // is filled white first.
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        final Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);

        // Moves the background view's top-left corner to the bitmap origin.
        canvas.translate(-backgroundImage.getLeft(), -backgroundImage.getTop());

        final ConditionVariable condition = new ConditionVariable(false);
        Activity activity = getActivity();
        // The view is drawn on the UI thread; the caller waits on the condition until drawing is
        // done.
        Runnable command = new Runnable()
        {
            @Override
            public void run()
            {
                View v = getView();
                v.draw(canvas);
                condition.open();

            }
        };
        activity.runOnUiThread(command);
        // The bitmap is complete only after this returns.
        condition.block();

        return output;
    }

    /**
     * Set a busy flag.
     * 
     * This is used to delay drawing pending completion of sub-tasks.
     * 
     * @param flags a flag to set.
     */
    public void addBusyFlag(int flags)
    {
        synchronized (lock)
        {
            int previous = busyFlags;
            busyFlags = busyFlags | flags;

            // The host is told only on the change from idle to busy. Setting a bit already set, or
            // a second bit, sends nothing.
            if (previous == 0 && busyFlags != previous)
                callback.onBusy();
        }
    }

    /**
     * Assign a bitmap source to the background.
     * 
     * @param resource a bitmap source to assign.
     * @param colors the colors to apply.
     */
    public void setBitmapSource(com.welvinia.monogram.resource.ImageResource resource, int[] colors)
    {
        // Ignored until setItems has supplied a background resource.
        if (backgroundResource != null)
        {
        	backgroundResource.setUid(resource.getUid());
        	backgroundResource.setResourceName(resource.getReference().getJson());
            backgroundResource.setColors(colors);

            applyBitmapFigure();
        }
    }

    /**
     * Assign a text source to the editor.
     * 
     * @param style a text source to assign.
     * @param colors the colors to apply.
     */
    public void setTextSource(StyleResource style, int[] colors)
    {
        if (textResource != null) {
            textResource.setResourceName(style.getReference().getJson());
            textResource.setColors(colors);
            applyTextFigure();
        }
    }

    /**
     * Assign a resource source to the main graphic.
     * 
     * @param brush a resource source to assign.
     * @param colors the colors to apply.
     */
    public void setSvgSource(BrushResource brush, int[] colors)
    {
        if (brushResource != null)
        {
        	brushResource.setUid(brush.getUid());
        	brushResource.setResourceName(brush.getReference().getJson());
            brushResource.setColors(colors);
            applySvgFigure();
        }
    }

    /**
     * Assign a local resource to the background.
     * 
     * @param path a path to the local resource.
     */
    public void setBitmapFile(String path)
    {
        if (backgroundResource != null) {
            backgroundResource.setBackgroundPath(path);
            backgroundResource.setResourceName(null);
            backgroundResource.setColors(null);
            applyBitmapFigure();
        }
    }

    /**
     * Assign the background, graphic and text resources, in this order.
     * 
     * @param list a collection of resources.
     */
    public void setItems(List<Resource> list)
    { 
        int limit = list.size();
       
        Resource resource = null;

        if (limit > 0)
        	resource = list.get(0);

        // Each slot is checked by type: index 0 must be a BackgroundResource, 1 an ImageResource,
        // 2 a TextResource. A wrong type or a short list leaves that slot unchanged.
        if (resource instanceof BackgroundResource) {
        	backgroundResource = (BackgroundResource) resource;
            applyBitmapFigure();
        }

        Resource brush = null;

        if (limit > 1)
            brush = list.get(1);

        if (brush instanceof ImageResource)
        {
        	brushResource = (ImageResource) brush;
            // The graphic is applied before the text resource is set, so the color check runs
            // again when the text is applied.
            applySvgFigure();
        }

        Resource style = null;
        
        if (limit > 2)
            style = list.get(2);

        if (style instanceof TextResource)
        {
        	textResource = (TextResource) style;
            applyTextFigure();
            // A null stored text is shown as an empty string.
            textEditor.setName(textResource.getText() == null ? "" : textResource.getText());
        }
    }

    /**
     * Switches text editing on or off and stores the current text.
     * 
     * @param startEditing the editing state to pass to the text watcher.
     */
    public void setEditing(boolean startEditing)
    {
        textEditor.cancelEditing(startEditing);
        // Copies the current entry into the text resource so it is kept.
        if (textResource != null)
            textResource.setText(textEditor.getName());
    }

    /**
     * Check if the text editor has any content.
     * 
     * @return true if text input field is empty.
     */
    public boolean isTextEmpty()
    {
        return textEditor.getName().isEmpty();
    }

    /**
     * Clear the text.
     */
    public void clearText()
    {
        textEditor.startEditing();
    }

    /**
     * Release a busy flag.
     * 
     * @param flag a flag to release.
     */
    public void removeBusyFlag(int flag)
    {
        synchronized (lock)
        {
            // Clearing a bit that was not set still reaches the zero check, so onIdle can fire
            // again while already idle.
            busyFlags = busyFlags & ~flag;

            if (busyFlags == 0)
                callback.onIdle();
        }
    }

    /*
     * Overrides Fragment
     */

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement PageNavigationListener, or attaching throws
        // ClassCastException.
        callback = (PageNavigationListener) activity;
    }

    /*
     * Overrides Fragment
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_monogram_editor, container, false);

        ScreenMetrics metrics = ScreenMetrics.getInstance(getActivity());

        textView = (EditText) view.findViewById(R.id.text_view_dummy);

        backgroundImage = (SmartImageView) view.findViewById(R.id.image_view_background);
        backgroundImage.setDisplayAnimation(1);
        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        // All three layers get the full screen size so they overlap exactly and match the size of
        // the rendered bitmap.
        params.width = metrics.getWidth();
        params.height = metrics.getHeight();
        stickerImage = (SmartImageView) view.findViewById(R.id.image_view_sticker);
        stickerImage.setDisplayAnimation(1);
        params = stickerImage.getLayoutParams();
        params.width = metrics.getWidth();
        params.height = metrics.getHeight();
        shapingTextView = (ShapingTextView) view.findViewById(R.id.shaping_text_view);
        
        params = shapingTextView.getLayoutParams();
        params.width = metrics.getWidth();
        params.height = metrics.getHeight();

        textRenderer = new MonogramRenderer(shapingTextView);
        textEditor = new FontNameWatcher(textRenderer);
        textEditor.bindEditText(textView);

        return view;
    }

    /*
     * Overrides Fragment
     */

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Frees the bitmaps now instead of waiting for the views to be collected.
        backgroundImage.recycleBitmap();
        backgroundImage.setFigure(null);

        stickerImage.recycleBitmap();
        stickerImage.setFigure(null);

        System.gc();
    }

    /*
     * Overrides Fragment
     */

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the activity is not kept after detach.
        callback = null;
    }

}

package com.welvinia.monogram.fragment.shaping;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welvinia.monogram.resource2.ImageDescriptor;
import com.welvinia.monogram.util.ScreenMetrics;
import com.welvinia.monogram.util.ScreenType;

public class FigureBounds {

    /**
     * Each frame edge is multiplied by the metrics scale and divided by 100. Example: right 50
     * with widthScale 720 gives 360. When includeOrigin is false, left and top stay 0.
     */
    public static Rect computeBounds(Context context, ImageDescriptor image, boolean includeOrigin) {

        RectF defaultFrame = image.getFrame();

        RectF deviceFrame;
        ScreenType type = ScreenType.getInstance(context);
        if (type.isTablet())
        {
            deviceFrame = image.getFrameIpad();
        }
        else
        {
            deviceFrame = image.getFrameIphone35();
        }

        if (deviceFrame == null)
        {
            deviceFrame = defaultFrame;
        }
        else
        {
            // A zero-width or zero-height device frame takes its size from the default frame, or
            // 100 when there is none, but keeps its own origin.
            if (deviceFrame.right == deviceFrame.left)
            {
                deviceFrame.right = deviceFrame.left + (defaultFrame != null ? defaultFrame.width() : 100);
            }

            if (deviceFrame.bottom == deviceFrame.top)
            {
                deviceFrame.bottom = deviceFrame.top + (defaultFrame != null ? defaultFrame.height() : 100);
            }
        }

        // If no bounds exist for this image, create a RectF of 100x100
        if (deviceFrame == null)
        {
            // Reached only when getFrame also returned null.
            deviceFrame = new RectF(0, 0, 100, 100);
        }

        // scale to device aspect ratio
        ScreenMetrics metrics = ScreenMetrics.getInstance(context);

        Rect scaledBounds = new Rect();
        if (includeOrigin)
        {
            // The int cast truncates toward zero.
            scaledBounds.left = (int) (deviceFrame.left * metrics.getWidthScale() / 100);
            scaledBounds.top = (int) (deviceFrame.top * metrics.getHeightScale() / 100);
        }
        scaledBounds.right = (int) (deviceFrame.right * metrics.getWidthScale() / 100);
        scaledBounds.bottom = (int) (deviceFrame.bottom * metrics.getHeightScale() / 100);

        return scaledBounds;
    }

}

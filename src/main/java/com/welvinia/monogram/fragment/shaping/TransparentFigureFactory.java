/*
 * Builds a transparent foreground SVGFigure for a font image. Bounds come from FigureBounds
 * without the origin offset, and tiling and aspect ratio come from the descriptor. Preset colors
 * in the fetched markup are replaced by the given colors.
 */
package com.welvinia.monogram.fragment.shaping;

import android.content.Context;
import android.graphics.Rect;

import com.welvinia.monogram.graphics.figure.SVGFigure;
import com.welvinia.monogram.resource2.FontImageDescriptor;

public class TransparentFigureFactory {

    public static SVGFigure createTransparentFigure(Context context, FontImageDescriptor image, int[] backgroundColors) {
        // With false, left and top stay 0 while right and bottom still use the frame's scaled far
        // edges, so the figure spans from 0 to those edges.
        Rect bounds = FigureBounds.computeBounds(context, image, false);

        SVGFigure foregroundFigure = new SVGFigure(context, image.getFileName(), true);
        foregroundFigure.setBounds(bounds);
        foregroundFigure.setAspectRatioObeyed(image.getObeysAspectRatio());
        foregroundFigure.setTileMode(image.getShouldTileImage() ? SVGFigure.TILE_MODE_CENTER_REPEAT : SVGFigure.TILE_MODE_NONE);
        // Unlike the background factory, no background color or container size is set here.
        foregroundFigure.setTransparent(true);

        foregroundFigure.setOnSVGFetchedListener(new SVGFigure.OnSVGFetchedListener() {
            @Override
            public void onSVGFetched(StringBuilder markup) {
                SvgColorMapper.replacePresetColors(markup, backgroundColors);
            }
        });

        return foregroundFigure;
    }
}

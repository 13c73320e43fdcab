/*
 * Builds an opaque background SVGFigure from an image descriptor. Its bounds come from
 * FigureBounds with the origin kept, and its sizing and tiling come from the descriptor and the
 * screen metrics. Preset colors in the fetched SVG markup are swapped for the given colors.
 */
package com.welvinia.monogram.fragment.shaping;

import android.content.Context;
import android.graphics.Rect;

import com.welvinia.monogram.graphics.figure.SVGFigure;
import com.welvinia.monogram.resource2.SimpleImageDescriptor;
import com.welvinia.monogram.util.ScreenMetrics;

public class FigureFactory {

    public static SVGFigure createFigure(Context context, SimpleImageDescriptor background, int[] backgroundColors) {
        ScreenMetrics metrics = ScreenMetrics.getInstance(context);

        // Passing true keeps the scaled left and top offsets, so the figure sits at its frame
        // position rather than at 0,0.
        Rect bounds = FigureBounds.computeBounds(context, background, true);

        SVGFigure backgroundFigure = new SVGFigure(context, background.getFileName(), true);
        backgroundFigure.setAspectRatioObeyed(background.getObeysAspectRatio());

        // Only the first color fills the figure background; a null or empty array leaves it unset.
        if (backgroundColors != null && backgroundColors.length > 0)
        {
            backgroundFigure.setBackgroundColor(backgroundColors[0]);
        }

        backgroundFigure.setBounds(bounds);
        backgroundFigure.setContainerWidth(metrics.getContainerWidth());
        backgroundFigure.setContainerHeight(metrics.getContainerHeight());
        backgroundFigure.setTileMode(background.getShouldTileImage() ? SVGFigure.TILE_MODE_CENTER_REPEAT : SVGFigure.TILE_MODE_NONE);
        backgroundFigure.setTransparent(false);

        // Recoloring runs on each fetched markup, not now; with a null array replacePresetColors
        // returns and the markup is unchanged.
        backgroundFigure.setOnSVGFetchedListener(new SVGFigure.OnSVGFetchedListener() {
            @Override
            public void onSVGFetched(StringBuilder markup) {
                SvgColorMapper.replacePresetColors(markup, backgroundColors);
            }
        });

        return backgroundFigure;
    }


}

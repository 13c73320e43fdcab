/*
 * Turns a palette into a square grid of tile colors listed row by row. The number of leading
 * non-zero colors picks a 1x1, 2x2 or 3x3 pattern, and some patterns repeat colors to fill every
 * cell.
 */
package com.welvinia.monogram.fragment.shaping;

import com.welvinia.monogram.resource.Palette;

public class TileLayout {

    /**
     * Builds the tile color layout from the palette's leading non-zero colors.
     */
    public static int[] layoutTiles(Palette paletteResource) {

        int[] palette = paletteResource.getColors();

        int colorCount = 0;
        // Counting stops at the first zero or at nine, so colors after a zero are ignored; for
        // example {A, B, 0, C} gives a count of 2 and a 2x2 checkerboard.
        while (colorCount < 9 && palette[colorCount] != 0)
        {
            colorCount++;
        }
        int[] code;

        switch (colorCount)
        {
            /*
             * 1 color
             * [ 0 ]
             */
            case 1:
                code = new int[1];
                code[0] = palette[0];

                break;

            /*
             * 2 colors
             * [ 0 1 ]
             * [ 1 0 ]
             */
            case 2:
                // A 2x2 checkerboard with color 0 on the main diagonal, so {A, B} gives [A B][B
                // A].
                code = new int[4];
                code[0] = palette[0];
                code[1] = palette[1];
                code[2] = palette[1];
                code[3] = palette[0];

                break;

            /*
             * 3 colors
             * [ 0 1 ]
             * [ 0 2 ]
             */
            case 3:
                // Color 0 fills the left column and colors 1 and 2 share the right, so {A, B, C}
                // gives [A B][A C].
                code = new int[4];
                code[0] = palette[0];
                code[1] = palette[1];
                code[2] = palette[0];
                code[3] = palette[2];

                break;

            /*
             * 4 colors
             * [ 0 1 ]
             * [ 2 3 ]
             */
            case 4:
                code = new int[4];
                code[0] = palette[0];
                code[1] = palette[1];
                code[2] = palette[2];
                code[3] = palette[3];

                break;

            /*
             * 5 colors
             * [ 0 0 4 ]
             * [ 1 2 3 ]
             * [ 1 2 3 ]
             */
            case 5:
                // Color 0 spans the first two top cells, color 4 takes the top right, and colors 1
                // to 3 fill two rows; for example {A, B, C, D, E} gives [A A E][B C D][B C D].
                code = new int[9];
                code[0] = palette[0];
                code[1] = palette[0];
                code[2] = palette[4];
                code[3] = palette[1];
                code[4] = palette[2];
                code[5] = palette[3];
                code[6] = palette[1];
                code[7] = palette[2];
                code[8] = palette[3];

                break;

            /*
             * 6 colors
             * [ 0 1 2 ]
             * [ 3 4 5 ]
             * [ 0 1 2 ]
             */
            case 6:
                // The first row repeats as the last row, so only six distinct cells exist across
                // nine tiles.
                code = new int[9];
                code[0] = palette[0];
                code[1] = palette[1];
                code[2] = palette[2];
                code[3] = palette[3];
                code[4] = palette[4];
                code[5] = palette[5];
                code[6] = palette[0];
                code[7] = palette[1];
                code[8] = palette[2];

                break;

            /*
             * 7 colors
             * [ 0 0 2 ]
             * [ 3 4 1 ]
             * [ 5 6 1 ]
             */
            case 7:
                // Color 0 takes two top cells and color 1 takes two right-column cells, which fits
                // seven colors into nine cells.
                code = new int[9];
                code[0] = palette[0];
                code[1] = palette[0];
                code[2] = palette[2];

                code[3] = palette[3];
                code[4] = palette[4];
                code[5] = palette[1];

                code[6] = palette[5];
                code[7] = palette[6];
                code[8] = palette[1];

                break;

            /*
             * 8 colors
             * [ 3 4 5 ]
             * [ 2 0 6 ]
             * [ 1 0 7 ]
             */
            case 8:
                // Color 0 fills the lower two center cells while colors 1 to 7 wrap around it,
                // starting bottom left and going up, across the top and down the right.
                code = new int[9];
                code[0] = palette[3];
                code[1] = palette[4];
                code[2] = palette[5];

                code[3] = palette[2];
                code[4] = palette[0];
                code[5] = palette[6];

                code[6] = palette[1];
                code[7] = palette[0];
                code[8] = palette[7];

                break;

            /*
             * 9 colors (or none)
             * [ 0 1 2 ]
             * [ 3 4 5 ]
             * [ 6 7 8 ]
             */
            default:
                // The default case covers both nine colors and a count of zero; with zero it still
                // reads palette[0] to palette[8], so the array must hold nine entries and any
                // zeros are copied as they are.
                code = new int[9];
                code[0] = palette[0];
                code[1] = palette[1];
                code[2] = palette[2];

                code[3] = palette[3];
                code[4] = palette[4];
                code[5] = palette[5];

                code[6] = palette[6];
                code[7] = palette[7];
                code[8] = palette[8];

                break;

        }

        return code;
    }

}

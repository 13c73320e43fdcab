package com.welvinia.monogram.fragment.shaping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.welvinia.monogram.util.ColorUtils;

public class SvgColorMapper {

    /**
     * Placeholder colors in SVG markup. Their order in this array decides which replacement color
     * each one receives.
     */
    private final static String[] PRESET_COLORS = new String[] {
            "#2E2E2E", "#5E5E5E", "#7E7E7E", "#8E8E8E", "#9E9E9E", "#AEAEAE",
            "#CECECE", "#EEEEEE", "#0E0E0E", "#FEFEFE"
    };

    /**
     * Find the index of a preset color
     * @param color the upper-case hex color
     * @return the preset index, or -1 if it is not a preset
     */
    private static int indexOfPreset(String color) {
        for (int i=0; i<PRESET_COLORS.length; i++)
        {
            if (PRESET_COLORS[i].equals(color))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts an unordered map by value
     * @param unsortedMap the map to sort
     * @return A new, sorted map
     */
    private static Map sortByValue(Map unsortedMap) {
        List list = new LinkedList(unsortedMap.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object first, Object second) {
                return ((Comparable) ((Map.Entry) (first)).getValue()).compareTo(((Map.Entry) (second)).getValue());
            }
        });

        Map sortedMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Replaces preset colors with a given set of backgroundColors
     * @param markup a string representing the raw markup for SVG
     * @param backgroundColors the colors to put in place of the presets
     */
    public static void replacePresetColors(StringBuilder markup, int[] backgroundColors) {
        // A null array leaves the markup unchanged.
        if (backgroundColors == null) return;

        // Find every color in the markup and the preset index of each preset color used
        Matcher matcher = Pattern.compile("#(?:[A-Fa-f0-9]{3}){1,2}").matcher(markup);
        ArrayList<int[]> positions = new ArrayList<int[]>();
        Map<String, Integer> colorKeys = new HashMap<String, Integer>(PRESET_COLORS.length);

        while (matcher.find()) {
            positions.add(new int[] {matcher.start(), matcher.end()});

            // Record the preset index of each preset color found
            String color = markup.substring(matcher.start(), matcher.end()).toUpperCase();
            if (colorKeys.get(color) == null)
            {
                int index = indexOfPreset(color);
                if (index > -1)
                {
                    colorKeys.put(color, index);
                }
            }
        }

        // Sort the colors by preset order
        Map sortedColors = sortByValue(colorKeys);

        // For the number of preset colors found, generate a valid color scheme.
        // If there are more preset colors than replacement colors, do not replace.
        String[] usedPresets = new String[sortedColors.size()];
        // Keys come out in preset order, not in order of appearance. Example: if #EEEEEE and
        // #5E5E5E are used, #5E5E5E gets colors[0] and #EEEEEE gets colors[1].
        sortedColors.keySet().toArray(usedPresets);

        sortedColors.clear();
        // All or nothing: if the markup uses more presets than there are colors, nothing is
        // replaced.
        if (usedPresets.length <= backgroundColors.length)
        {
            for (int i=0; i<usedPresets.length; i++)
            {
                sortedColors.put(usedPresets[i], ColorUtils.formatColor(backgroundColors[i]));
            }
        }

        // Replace the preset colors with the designer color scheme
        for (int[] pair : positions) {
            String replacement = (String) sortedColors.get(markup.substring(pair[0], pair[1]).toUpperCase());
            if (replacement != null)
            {
                markup.replace(pair[0], pair[1], replacement);
            }
        }
    }

}

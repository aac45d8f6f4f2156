package com.evdazo.android.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Utility class to manage resolutions.
 */

public class CameraResolutions {

    /**
     * The three lists are parallel by index and must keep the same length and order. Index 0 maps
     * the empty name to 0x0.
     */
    private static List<String> names = Arrays.asList("", "Pokémon mini", "QQVGA", "QCIF", "QVGA",
            "CIF", "nHD", "VGA", "WVGA", "SVGA","XGA", "720p","SXGA-", "SXGA", "UXGA", "QXGA", "5MP", "QSXGA+", "QUXGA", "8MP", "Red Epic 617");
    private static List<Integer> widths = Arrays.asList(0, 96, 160, 176, 320, 352, 640, 640, 800, 800, 1024, 1280, 1280, 1280, 1600, 2048, 2592, 2800, 3200, 3264, 28000);
    private static List<Integer> heights = Arrays.asList(0, 64, 120, 144, 240, 288, 360, 480, 480, 600, 768, 720, 960, 1024, 1200, 1536, 1944, 2100, 2400, 2448, 9334);

    /**
     * @param name: The Name of the resolution
    * @return The list containing width and height integer. Empty if the resolution name is not known.
    */
    public static List<Integer> getSizeFromName(String name){
        List<Integer> sizes  = new ArrayList<>();
        for (int i=0; i<names.size(); i++) {
            // The match is exact and case sensitive, and name must not be null.
            if (name.equals(names.get(i))) {
                sizes.add(widths.get(i));
                sizes.add(heights.get(i));
                break;
            }
        }
        return sizes;
    }


    /**
     * @param width: the Width of the realResolution
     * @param height: the height of the realResolution
     * @return The name of the resolution, or a string containing the width and the height if the dimensions are not known
     */
    public static String getNameForSize(int width, int height){
        String name=null;
        for (int i=0; i<widths.size(); i++) {
            if (width ==widths.get(i) && height==heights.get(i)) {
                // The last matching index wins. An unknown size gives "width;height", for example
                // 1920x1080 gives "1920;1080".
                name=names.get(i);
            }
        }
        if(name==null)
            name=Integer.toString(width) + ";" + Integer.toString(height);
        return name;
    }

    /**
     * @param name: The Name of the resolution
     * @param isRotation: true if the resolution have to be rotated.
     * @return The list containing width and height integer. Empty if the resolution name is not known.
     */
    public static List<Integer> getSizeFromName(String name, boolean isRotation){
        List<Integer> sizes = getSizeFromName(name);
        // Swaps width and height for known names only, so rotated "VGA" gives [480, 640]. An
        // unknown name stays an empty list.
        if (isRotation && sizes.size()==2) {
            int temp = sizes.get(0);
            sizes.set(0, sizes.get(1));
            sizes.set(1,temp);
        }
        return sizes;
    }
}

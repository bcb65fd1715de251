package com.wellevo.linggango.linggango_tweaks.client;

import java.util.Arrays;

/**
 * Collapses a filled-cell bitmask into axis-aligned rectangles.
 */
public final class OutlineRects {

    private OutlineRects() {
    }

    /**
     * Rectangles of the filled cells, packed as {@code minX, minY, maxXExclusive, maxYExclusive}
     * quads. Each row is split into runs; a run extends the rectangle from the row above when it
     * starts and ends at the same columns, otherwise it starts a new one. Every filled cell lands
     * in exactly one rectangle.
     */
    public static int[] build(final boolean[] solid, final int width, final int height) {
        // Room for 16 rectangles at first; doubled whenever full.
        int[] rects = new int[64];
        int count = 0;
        // open[x] is the rectangle whose run started at column x on the previous row, or -1; next
        // is filled for this row and then swapped in.
        int[] open = new int[width];
        int[] next = new int[width];
        Arrays.fill(open, -1);
        for (int y = 0; y < height; y++) {
            Arrays.fill(next, -1);
            int x = 0;
            while (x < width) {
                if (!solid[y * width + x]) {
                    x++;
                    continue;
                }
                final int start = x;
                while (x < width && solid[y * width + x]) {
                    x++;
                }
                int index = open[start];
                // Merges only when start and end both match; overlapping runs of other widths
                // start new rectangles.
                if (index >= 0 && rects[index * 4 + 2] == x) {
                    rects[index * 4 + 3] = y + 1;
                }
                else {
                    if (count * 4 + 4 > rects.length) {
                        rects = Arrays.copyOf(rects, rects.length * 2);
                    }
                    index = count++;
                    rects[index * 4] = start;
                    rects[index * 4 + 1] = y;
                    rects[index * 4 + 2] = x;
                    rects[index * 4 + 3] = y + 1;
                }
                next[start] = index;
            }
            final int[] swap = open;
            open = next;
            next = swap;
        }
        // Trimmed to four ints per rectangle; an empty grid gives an empty array.
        return Arrays.copyOf(rects, count * 4);
    }
}

/*
 * Sorts RSS feed items by title in ascending, case-sensitive String.compareTo order.
 */
package com.galvevio.helper;

import java.util.Comparator;
import com.util.RssFeedStructure;

public class SortingOrder implements Comparator<RssFeedStructure> {
    @Override
    public int compare(RssFeedStructure o1, RssFeedStructure o2) {

        return o1.getTitle().compareTo(o2.getTitle());
    }
}

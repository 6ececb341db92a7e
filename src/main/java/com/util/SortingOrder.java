/*
 * Sorts RssFeedStructure items by title in ascending String.compareTo order.
 */
package com.util;

import java.util.Comparator;

public class SortingOrder implements Comparator<RssFeedStructure>
{
    @Override
    public int compare(RssFeedStructure first, RssFeedStructure second) {
        return first.getTitle().compareTo(second.getTitle());
    }
}

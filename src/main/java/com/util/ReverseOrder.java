/*
 * Sorts RssFeedStructure items by title, descending, by swapping the compareTo operands.
 */
package com.util;

import java.util.Comparator;

public class ReverseOrder implements Comparator<RssFeedStructure>
{
    @Override
    public int compare(RssFeedStructure first, RssFeedStructure second) {
        return second.getTitle().compareTo(first.getTitle());
    }
}

/*
 * Sorts RSS feed items by title in descending order by swapping the operands of String.compareTo.
 */
package com.galvevio.helper;

import java.util.Comparator;
import com.util.RssFeedStructure;

public class ReverseOrder implements Comparator<RssFeedStructure>
{
    @Override
    public int compare(RssFeedStructure o1, RssFeedStructure o2) {

        return o2.getTitle().compareTo(o1.getTitle());
    }
}

/*
 * Orders junk items by size, largest first, returning -1, 0 or 1 from a direct comparison of the
 * long sizes.
 */
package calmevex.g;

import java.util.Comparator;

import calmevex.model.JunkItem;

//按垃圾大小排序

public class SizeDescComparator implements Comparator
{
    @Override
    public int compare(Object object1, Object object2)
    {
        JunkItem junk1 = (JunkItem) object1;
        JunkItem junk2 = (JunkItem) object2;

        long t1 = junk1.size;
        long t2 = junk2.size;

        return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
    }
}

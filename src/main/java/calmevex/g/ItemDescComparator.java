package calmevex.g;

import java.util.Comparator;

import calmevex.model.JunkCategory;

//按垃圾大小排序

public class ItemDescComparator implements Comparator
{
    @Override
    public int compare(Object object1, Object object2)
    {
        JunkCategory junk1 = (JunkCategory) object1;
        JunkCategory junk2 = (JunkCategory) object2;

        long t1 = junk1.size;
        long t2 = junk2.size;

        // Sorts categories by size, largest first; non-JunkCategory arguments throw
        // ClassCastException.
        return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
    }
}

/*
 * Mutable junk row holding a category, child categories, title, description, icon bitmap, size and
 * a checked flag that defaults to true.
 */
package calmevex.model;

import android.graphics.Bitmap;

import java.util.List;

public class JunkItem {

    public JunkCategory category;
    public List<JunkCategory> children;

    public String title;
    public String desc;
    public Bitmap icon;
    public long size;
    public boolean checked = true;

}

/*
 * Mutable group of junk items with title, numeric type, total and selected sizes, check and expand
 * flags and a ChildAdapter reference; items starts empty, checked true.
 */
package calmevex.model;

import com.jalbero.tasks.clean.activity.JunkCleanActivity;

import java.util.ArrayList;
import java.util.List;

public class JunkGroup {

    public JunkGroup() {
        items = new ArrayList<>();
    }

    public String title;
    public int type;
    public long size;
    public long selectedSize;
    public boolean checked = true;
    public boolean expanded;
    public List<JunkItem> items;
    public JunkCleanActivity.ChildAdapter adapter;

}

/*
 * Compares order ids with Integer.compare, which avoids the overflow a subtraction would give for
 * far-apart values such as Integer.MIN_VALUE and 1.
 */
package calmevex.order;

import com.jalbero.tasks.model.LYTaskInfo;

import java.util.Comparator;

/** Tasks in ascending order_id. */
public class TaskOrderComparator implements Comparator<LYTaskInfo> {
    @Override
    public int compare(LYTaskInfo a, LYTaskInfo b) {
        return Integer.compare(a.order_id, b.order_id);
    }
}

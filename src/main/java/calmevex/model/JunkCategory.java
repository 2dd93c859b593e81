/*
 * Mutable record of one junk entry: app and package names, icon path, status, file paths and size;
 * paths starts empty and checked starts true.
 */
package calmevex.model;

import java.util.ArrayList;
import java.util.List;

public class JunkCategory {

    public JunkCategory() {
        paths = new ArrayList<>();
    }

    public String name;
    public String appName;
    public String iconPath;
    public String packageName;
    public String status;
    public List<String> paths;
    public long size;
    public boolean checked = true;

}

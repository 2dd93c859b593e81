package calmevex.model;

import android.graphics.Bitmap;

import java.util.List;

public class JunkItem {

    public JunkCategory group;
    public List<JunkCategory> children;

    public String name;
    public String path;
    public Bitmap icon;
    public long size;
    public boolean checked = true;

}

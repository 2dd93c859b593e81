package calmevex.files;

import android.content.Context;

import com.jalbero.base.utils.LYAssetsUtils;
import com.jalbero.base.utils.LYJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calmevex.model.JunkRule;
import calmevex.model.ResidualInfo;

/** Finds files on the phone's storage for the cleaning tools. */
public class FileFinder {
    private static FileFinder instance;
    public final Context context;
    private JunkData junkData;

    private FileFinder(Context context) {
        this.context = context;
    }

    public static synchronized FileFinder getInstance(Context context) {
        if (instance == null) instance = new FileFinder(context);
        return instance;
    }

    /** The junk data shipped in assets/junk.json; paths are relative to the storage root. */
    public static class JunkData {
        public List<String> adCachePaths = new ArrayList<>();
        public Map<String, ResidualInfo> residualPaths = new HashMap<>();
        public List<String> apkScanDirs = new ArrayList<>();
        public Map<String, List<JunkRule>> rules = new HashMap<>();
    }

    public synchronized JunkData getJunkData() {
        if (junkData == null) junkData = LYJson.parseObject(LYAssetsUtils.getAssetsFileString(context, "junk.json"), JunkData.class);
        if (junkData == null) junkData = new JunkData();
        return junkData;
    }

    public List<String> getAdCachePaths() {
        return getJunkData().adCachePaths;
    }

    public Map<String, ResidualInfo> getResidualPaths() {
        return getJunkData().residualPaths;
    }

    public List<String> getApkScanDirs() {
        return getJunkData().apkScanDirs;
    }

    /**
     * Absolute paths of everything under root that matches pattern, a path relative to root whose
     * segments starting with "<<<" are regular expressions matched against the names found there.
     */
    public static List<String> findPaths(String root, String pattern) {
        List<File> found = new ArrayList<>();
        found.add(new File(root));
        for (String segment : pattern.split("/")) {
            if (segment.isEmpty()) continue;
            List<File> next = new ArrayList<>();
            for (File dir : found) {
                File[] children = segment.startsWith("<<<") ? dir.listFiles() : new File[]{new File(dir, segment)};
                for (int i = 0; children != null && i < children.length; i++) {
                    if (children[i].exists() && (!segment.startsWith("<<<") || children[i].getName().matches(segment.substring(3)))) {
                        next.add(children[i]);
                    }
                }
            }
            found = next;
        }
        List<String> paths = new ArrayList<>();
        for (File file : found) paths.add(file.getAbsolutePath());
        return paths;
    }
}

package calmevex.files;

import android.content.Context;

/** Finds files on the phone's storage for the cleaning tools. */
public class FileFinder {
    private static FileFinder instance;
    public final Context context;

    private FileFinder(Context context) {
        this.context = context;
    }

    public static synchronized FileFinder getInstance(Context context) {
        if (instance == null) instance = new FileFinder(context);
        return instance;
    }
}

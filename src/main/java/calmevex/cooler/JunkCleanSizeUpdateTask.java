/*
 * Writes the clean thread's cleanedSize, formatted as bytes, into the activity's cleaned-size
 * text. The size is read when run is called, not when the task is built.
 */
package calmevex.cooler;

import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;

public class JunkCleanSizeUpdateTask implements Runnable {
    public final JunkCleanActivity.CleanThread cleanThread;

    public JunkCleanSizeUpdateTask(JunkCleanActivity.CleanThread cleanThread) {
        this.cleanThread = cleanThread;
    }

    @Override
    public void run() {
        cleanThread.activity.cleanedSizeText.setText(
                LYFormatUtils.formatBytesInByte(cleanThread.cleanedSize)
        );
    }
}

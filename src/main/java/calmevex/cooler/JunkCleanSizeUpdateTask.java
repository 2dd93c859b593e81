package calmevex.cooler;

import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;

public class JunkCleanSizeUpdateTask implements Runnable {
    public final JunkCleanActivity.ScanThread timer;

    public JunkCleanSizeUpdateTask(JunkCleanActivity.ScanThread timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // Reads cleanedSize when it runs, so the text shows the value at run time, not at posting
        // time.
        timer.activity.cleanedSizeText.setText(
                LYFormatUtils.formatBytesInByte(timer.cleanedSize)
        );
    }
}

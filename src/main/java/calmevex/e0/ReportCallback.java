package calmevex.e0;

import calmevex.x.RefreshLayout;
import calmevex.state.RefreshStatus;

/**
 * Given both the previous and the new RefreshState, so implementers can compare transitions.
 */
public interface ReportCallback {
    void onReport(RefreshLayout rl, RefreshStatus oldReport, RefreshStatus newReport);
}

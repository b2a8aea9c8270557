package com.bralavel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentActivity that runs fragment changes through safeCommit, so that no transaction is
 * committed after onSaveInstanceState.
 */
public class SafeFragActivity extends FragmentActivity {
    private final List<Runnable> pendingCommits = new ArrayList<>();
    private boolean stateSaved;

    /**
     * Runs the change now, or, once the state is saved, on the next resume.
     */
    public void safeCommit(Runnable commit) {
        if (stateSaved) {
            pendingCommits.add(commit);
        } else {
            commit.run();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped activity's fragment manager refuses commits as well.
        stateSaved = true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        stateSaved = false;
        // Runs what was held back while the state was saved, in the order it came.
        while (!pendingCommits.isEmpty()) {
            pendingCommits.remove(0).run();
        }
    }
}

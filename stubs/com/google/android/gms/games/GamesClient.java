/* Stand-in for Play Games' client (sign-in services are not rebuilt here). */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    /**
     * Does nothing here; Play Games shows its pop-ups over this view.
     */
    public Task<Void> setViewForPopups(View view) {
        return Task.forResult(null);
    }
}

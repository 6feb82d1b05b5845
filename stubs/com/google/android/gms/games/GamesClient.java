/* Stand-in for Play Games' client (sign-in services are not rebuilt here). */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    private View popupView;

    public Task<Void> setViewForPopups(View view) {
        popupView = view;
        return Task.forResult(null);
    }
}

/* Stand-in for Google Play services (com.google.android.gms), which no registry here serves. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each leaderboard's best score in memory, standing in for the game's server. The intent to
 * show a board names it, with its best score as the extra under the board's id.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private static final Map<String, Long> sBestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (sBestScores) {
            sBestScores.merge(leaderboardId, score, Math::max);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        synchronized (sBestScores) {
            intent.putExtra(leaderboardId, sBestScores.get(leaderboardId));
        }
        return new Task<>(intent, null);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
        synchronized (sBestScores) {
            for (Map.Entry<String, Long> board : sBestScores.entrySet()) {
                intent.putExtra(board.getKey(), board.getValue());
            }
        }
        return new Task<>(intent, null);
    }
}

// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API), which this build does not fetch: only the members this project calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** A view a player is attached to; it draws nothing itself. */
public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context) {
        super(context);
    }

    /** Attaches a player, or detaches the current one when given null. */
    public void setPlayer(Player player) {
        // Only stores the player; the real view also binds its video surface and controls to it.
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}

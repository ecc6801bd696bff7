package sh.galvadex.hgame.tools;

import android.os.Bundle;

/**
 * Implemented by the game's activity: the SDK adapter calls gotoInit once the player has agreed
 * to the privacy terms, and the activity then starts the engine.
 */
public interface HgameInterface {

    /**
     * @param savedInstanceState the activity's saved state, as onCreate had it
     * @param restart            true when the engine starts again in a running game; the first
     *                           start passes false
     */
    void gotoInit(Bundle savedInstanceState, boolean restart);
}

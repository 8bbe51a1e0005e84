/*
 * Ends the game on the activity's GameLogic, so refreshBoard stops playing moves and starting the
 * AI, then has the activity look for a new opponent.
 */
package chess.xiangqi.engine.core.ui;

import julie.cotuong.online.hainguoi.activity.MainActivity;

/** Runs when the turn clock has run out: ends the lost game and looks for a new table. */
public class ReturnToMenuTask implements Runnable {

    private final MainActivity activity;

    public ReturnToMenuTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gameLogic.finished = true;
        activity.findOpponent();
    }
}

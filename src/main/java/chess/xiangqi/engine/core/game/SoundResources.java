/*
 * Maps GameLogic's sound indexes to raw resource ids; each constant is its resource's position in
 * soundResIds, so both keep one order.
 */
package chess.xiangqi.engine.core.game;

import julie.cotuong.online.hainguoi.R;

public final class SoundResources {

    /** Indexes into soundResIds, as GameListener.playSound takes them. */
    public static final int MOVE = 0, CAPTURE = 1, CHECK = 2, WIN = 3, LOSS = 4;

    public static final int[] soundResIds = {R.raw.move, R.raw.capture, R.raw.check, R.raw.win, R.raw.loss};

    private SoundResources() {
    }
}

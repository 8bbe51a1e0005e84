/*
 * Passes its own text to ChatPositiveListener's protected constructor and reuses its onClick to
 * show it.
 */
package chess.xiangqi.engine.core.ui;

import julie.cotuong.online.hainguoi.activity.MainActivity;

/** The chat dialog's "Bác đánh cao quá!" button. */
public class ChatNegativeListener extends ChatPositiveListener {

    public ChatNegativeListener(MainActivity activity) {
        super(activity, "Bác đánh cao quá!");
    }
}

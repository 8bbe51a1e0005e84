/*
 * Shares ChatPositiveListener's onClick; only the message handed to the protected constructor
 * differs.
 */
package chess.xiangqi.engine.core.ui;

import julie.cotuong.online.hainguoi.activity.MainActivity;

/** The chat dialog's "Tạm biệt bác nhé!" button. */
public class ChatNeutralListener extends ChatPositiveListener {

    public ChatNeutralListener(MainActivity activity) {
        super(activity, "Tạm biệt bác nhé!");
    }
}

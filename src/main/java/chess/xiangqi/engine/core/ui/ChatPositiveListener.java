/*
 * Shows a fixed chat line as the player's toast when its dialog button is clicked; subclasses
 * reuse onClick with their own text through the protected constructor.
 */
package chess.xiangqi.engine.core.ui;

import android.content.DialogInterface;

import julie.cotuong.online.hainguoi.activity.MainActivity;

/** The chat dialog's "Nhanh lên bác ơi!" button: sends its message as the player's chat line. */
public class ChatPositiveListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;
    private final String message;

    public ChatPositiveListener(MainActivity activity) {
        this(activity, "Nhanh lên bác ơi!");
    }

    /** For the dialog's other buttons, which send their own message the same way. */
    protected ChatPositiveListener(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dialog and which are ignored, so one instance serves any button.
        activity.showToast("Bạn: " + message);
    }
}

/*
 * Robolectric tests of MainActivity driving a real GameLogic and GameBoardView, with the AI's
 * searches on real threads. The helpers wait for the AI in real time while running the main
 * looper, wait for the table search by advancing looper time, and tap the board at cell centres in
 * view coordinates. The tests cover the opening screen, taps and replies, new tables, chat
 * buttons, exit, the back key, and settings kept over pause and resume.
 */
package julie.cotuong.online.hainguoi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import chess.xiangqi.engine.core.game.GameLogic;

import java.time.Duration;
import java.util.Arrays;

import julie.cotuong.online.hainguoi.R;
import julie.cotuong.online.hainguoi.view.GameBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper until history holds n moves, the AI's replies coming from its own thread. */
    public static void waitForMoves(GameLogic logic, int n) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds: the sleep lets the worker finish, and idle
        // runs the reply it posted.
        for (int i = 0; i < 200 && logic.history.size() < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, logic.history.size());
    }

    /** Runs the table search until its new game has started, before the clock of that game can tick. */
    public static void waitForNewTable(MainActivity activity) {
        // At most 6 seconds of looper time, in steps of 100 ms.
        for (int i = 0; i < 60 && activity.searching == 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, activity.searching);
    }

    private static void tap(GameBoardView board, int column, int row) {
        // The same cell size as GameBoardView, so the tap lands on the centre of view cell column,
        // row, which the view turns for a black player.
        float cell = Math.min(board.getWidth() / 9f, board.getHeight() / 10f);
        board.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                (column + 0.5f) * cell, (row + 0.5f) * cell, 0));
    }

    @Test
    public void startShowsTheOpeningAndTheOpponent() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameLogic logic = activity.gameLogic;
        assertTrue(activity.mytextviewHIhi.getText().toString().matches("Đối thủ: \\[Ẩn danh\\] - ELO \\d{4}"));
        assertNotNull(activity.mImgView.getDrawable());
        assertEquals("60 - 60", activity.txtDongHoDemGio.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ván mới bắt đầu - "));
        assertNotNull(activity.mAdView);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.main_menu_retract));
        // A black player lets the AI open, so one move is waited for.
        waitForMoves(logic, logic.playerRed ? 0 : 1);
        // No first move by red reaches square 0 or 4, so black's chariot and general are still
        // there.
        assertEquals(-GameLogic.CHARIOT, logic.board[0]);
        assertEquals(-GameLogic.KING, logic.board[4]);

        logic.startGame(false, 0);
        waitForMoves(logic, 1);
        assertFalse(logic.redToMove());
    }

    @Test
    public void playerTapsMovesAndTheOpponentReplies() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameLogic logic = activity.gameLogic;
        logic.startGame(true, 0);
        // h2 is selected, then g4 is no legal cannon move, so nothing is played and the selection
        // is cleared.
        tap(activity.mGameBoard, 7, 7);
        tap(activity.mGameBoard, 6, 5);
        assertEquals(0, logic.history.size());
        // The selection was cleared, so h2 is tapped again before e2.
        tap(activity.mGameBoard, 7, 7);
        tap(activity.mGameBoard, 4, 7);
        assertEquals(Arrays.asList("h2e2"), logic.history);
        assertEquals(GameLogic.CANNON, logic.board[67]);
        waitForMoves(logic, 2);

        // as black the board is turned: black's cannon at h7 shows at the view's column 1, row 7
        logic.startGame(false, 1);
        tap(activity.mGameBoard, 1, 7);
        // View point 67 turns to 22, e7.
        tap(activity.mGameBoard, 4, 7);
        assertEquals(Arrays.asList("h2e2", "h7e7"), logic.history);
    }

    @Test
    public void newTableFindsANewOpponentOrStays() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameLogic logic = activity.gameLogic;
        logic.startGame(true, 0);
        logic.pendingMove = "h2e2";
        logic.refreshBoard();
        waitForMoves(logic, 2);
        shadowOf(activity).clickMenuItem(R.id.main_menu_restart);
        // The negative button keeps the current game with both moves.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logic.history.size());

        shadowOf(activity).clickMenuItem(R.id.main_menu_restart);
        // The positive button starts the table search, which shows its searching text and a dialog
        // until the new game begins.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Đang tìm bàn...", activity.mytextviewHIhi.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForNewTable(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.mytextviewHIhi.getText().toString().startsWith("Đối thủ: [Ẩn danh] - ELO "));
        // The new game takes its colour and level from the activity's playerFirst and level.
        assertEquals(activity.playerFirst, logic.playerRed);
        assertEquals(activity.level, logic.aiLevel);
        // An AI playing red may already have opened.
        assertTrue(logic.history.size() <= 1);
        assertEquals("60 - 60", activity.txtDongHoDemGio.getText().toString());
    }

    @Test
    public void chatButtonsSendTheirMessages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Buttons and expected messages pair up by index.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        String[] messages = {"Nhanh lên bác ơi!", "Bác đánh cao quá!", "Tạm biệt bác nhé!"};
        for (int i = 0; i < 3; i++) {
            // Each round opens the chat dialog again through the settings item.
            shadowOf(activity).clickMenuItem(R.id.main_menu_settings);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Bạn: " + messages[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exitItemFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.main_menu_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyCloseKeepsTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String opponent = activity.mytextviewHIhi.getText().toString();
        // The test expects that confirming the back-key dialog closes it without starting a search
        // or changing the opponent.
        activity.onBackPressed();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, activity.searching);
        assertEquals(opponent, activity.mytextviewHIhi.getText().toString());
    }

    @Test
    public void resumeRestoresTheSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.soundEnabled = false;
        activity.level = 0;
        activity.gameLogic.aiLevel = 0;
        // After pause and resume the test expects sound on again, the level of 0 kept for the AI,
        // and piece theme 1.
        controller.pause().resume();
        assertTrue(activity.soundEnabled);
        assertEquals(0, activity.gameLogic.aiLevel);
        assertEquals(1, activity.pieceTheme);
    }
}

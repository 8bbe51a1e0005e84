/*
 * Robolectric tests of GameLogic run inside a real MainActivity, so toasts, sounds and the turn
 * clock take part. replay sets history and lets startGame keep all of it, so setUp rebuilds that
 * position, and play hands a move over through pendingMove as a tap does. The move generator is
 * checked by counting positions and by listing one piece's targets on hand-built boards, and
 * inCheck is checked on small positions.
 */
package chess.xiangqi.engine.core.game;

import static chess.xiangqi.engine.core.game.GameLogic.*;
import static julie.cotuong.online.hainguoi.activity.MainActivityTest.waitForMoves;
import static julie.cotuong.online.hainguoi.activity.MainActivityTest.waitForNewTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import julie.cotuong.online.hainguoi.R;
import julie.cotuong.online.hainguoi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameLogicTest {

    /** Red mates in three, black helping: the cannon on c9 checks over the advisor on d9. */
    private static final List<String> MATE = Arrays.asList("b2b4", "a9a8", "b4c4", "f9e8", "c4c9");

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The game after these moves, kept through startGame. */
    private static void replay(GameLogic logic, boolean playerRed, List<String> moves) {
        // startGame keeps the first moves.size() moves, so the whole list survives and is
        // replayed.
        logic.history.clear();
        logic.history.addAll(moves);
        logic.startGame(playerRed, moves.size());
    }

    private static void play(GameLogic logic, String move) {
        // The move is played for whichever side is to move, even the AI's.
        logic.pendingMove = move;
        logic.refreshBoard();
    }

    @Test
    public void sideWithNoMoveLosesAndTheGameEnds() {
        MainActivity activity = start();
        GameLogic logic = activity.gameLogic;
        ShadowSoundPool sounds = shadowOf(activity.soundPool);
        // Black, the AI's side, is to move, so a search starts; the moves played below change
        // positionId, and its reply is dropped.
        replay(logic, true, MATE.subList(0, 3));
        play(logic, "f9e8");
        // The test expects matchStage 2 while the game runs and 1 once the mate ends it.
        assertEquals(2, activity.matchStage);
        play(logic, "c4c9");
        assertTrue(logic.finished);
        assertEquals(1, activity.matchStage);
        assertEquals("Bạn thắng!", ShadowToast.getTextOfLatestToast());
        assertTrue(sounds.wasResourcePlayed(R.raw.win));

        // Now the player is black and red mates, so the player loses.
        replay(logic, false, MATE.subList(0, 4));
        play(logic, "c4c9");
        assertTrue(logic.finished);
        assertEquals("Bạn thua!", ShadowToast.getTextOfLatestToast());
        assertTrue(sounds.wasResourcePlayed(R.raw.loss));
    }

    @Test
    public void turnClockRunsForTheSideToMoveAndTimesOut() throws InterruptedException {
        MainActivity activity = start();
        GameLogic logic = activity.gameLogic;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        activity.matchStage = 1; // as findOpponent does before a new game
        replay(logic, true, Arrays.asList());
        // An empty history with the player red starts no search; after 3 seconds the test expects
        // both counts still at 60.
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals("60 - 60", activity.txtDongHoDemGio.getText().toString());
        play(logic, "h2e2");
        assertEquals(Color.WHITE, activity.txtDongHoDemGio.getCurrentTextColor());
        // The reply comes from a worker thread, so the test waits for it in real time.
        waitForMoves(logic, 2);
        assertEquals(Color.GREEN, activity.txtDongHoDemGio.getCurrentTextColor());
        looper.idleFor(Duration.ofSeconds(1));
        // Once the AI has replied, one second of looper time takes the second count from 60 to 59.
        assertEquals("60 - 59", activity.txtDongHoDemGio.getText().toString());
        looper.idleFor(Duration.ofSeconds(61));
        assertEquals("60 - 00", activity.txtDongHoDemGio.getText().toString());
        assertTrue(ShadowToast.showedToast("Hết thời gian suy nghĩ, bạn bị xử thua."));
        looper.idleFor(Duration.ofSeconds(2));
        assertTrue(logic.finished);
        // Refused only because the game is finished: red is to move and a0a1 is a legal chariot
        // step.
        play(logic, "a0a1");
        assertEquals(2, logic.history.size());
        waitForNewTable(activity);
        assertFalse(logic.finished);
        assertEquals("60 - 60", activity.txtDongHoDemGio.getText().toString());
    }

    @Test
    public void retractTakesBackThePlayersLastPair() throws InterruptedException {
        MainActivity activity = start();
        GameLogic logic = activity.gameLogic;
        // Depth 1 keeps the AI's replies quick.
        logic.aiLevel = 0;
        List<String> game = Arrays.asList("h2e2", "h9g7", "h0g2", "i9h9", "i0h0");
        for (int n = 0; n <= 5; n++) {
            // The player takes the colour that is to move after n moves, so every retraction comes
            // on the player's turn.
            replay(logic, n % 2 == 0, game.subList(0, n));
            shadowOf(activity).clickMenuItem(R.id.main_menu_retract);
            // Real time for any search the retraction starts, after which the looper runs the
            // reply it posted.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            if (n == 0) {
                assertEquals("Không còn nước nào để đi lại", ShadowToast.getTextOfLatestToast());
            }
            if (n == 1) {
                // only the opponent's opening move to take back: it moves again
                waitForMoves(logic, 1);
            } else {
                // The player's last move and the reply to it go, and history never drops below the
                // opening.
                assertEquals(game.subList(0, Math.max(0, n - 2)), logic.history);
            }
            assertEquals(logic.playerRed, logic.redToMove());
        }
        // Once the game is finished, the test expects retract to leave the three moves alone.
        logic.finished = true;
        shadowOf(activity).clickMenuItem(R.id.main_menu_retract);
        assertEquals(3, logic.history.size());
    }

    @Test
    public void movesPlayTheirSoundsWhileSoundIsOn() {
        MainActivity activity = start();
        GameLogic logic = activity.gameLogic;
        ShadowSoundPool sounds = shadowOf(activity.soundPool);
        // The cannon jumps the red soldier on e3 onto the black soldier on e6. That is a capture,
        // and with nothing left between it and e9 it gives no check.
        replay(logic, true, Arrays.asList("h2e2", "h9g7"));
        play(logic, "e2e6");
        assertTrue(sounds.wasResourcePlayed(R.raw.capture));
        assertFalse(sounds.wasResourcePlayed(R.raw.check));
        // MATE with i9i8 in place of f9e8, so e8 stays open and the check is not mate.
        replay(logic, true, Arrays.asList("b2b4", "a9a8", "b4c4", "i9i8"));
        play(logic, "c4c9");
        assertTrue(sounds.wasResourcePlayed(R.raw.check));
        assertFalse(logic.finished);

        // With soundEnabled off the test expects no sound recorded; once it is on again, the move
        // sound is recorded.
        activity.soundEnabled = false;
        sounds.clearPlayed();
        replay(logic, true, Arrays.asList());
        play(logic, "h2e2");
        assertFalse(sounds.wasResourcePlayed(R.raw.move));
        activity.soundEnabled = true;
        replay(logic, true, Arrays.asList());
        play(logic, "h2e2");
        assertTrue(sounds.wasResourcePlayed(R.raw.move));
    }

    /**
     * Pairs of point name and piece value, e.g. "d0", KING; unnamed points stay empty.
     */
    private static int[] board(Object... placed) {
        int[] b = new int[90];
        for (int i = 0; i < placed.length; i += 2) {
            b[square((String) placed[i], 0)] = (Integer) placed[i + 1];
        }
        return b;
    }

    /**
     * The sorted target points of the piece on from, joined by spaces.
     */
    private static String targets(int[] b, boolean red, String from) {
        TreeSet<String> to = new TreeSet<>();
        for (int m : legalMoves(b, red)) {
            if (m / 90 == square(from, 0)) {
                to.add(name(m / 90, m % 90).substring(2));
            }
        }
        return String.join(" ", to);
    }

    /**
     * Counts the leaf positions of the legal-move tree to depth, making and unmaking each move on
     * b.
     */
    private static long perft(int[] b, boolean red, int depth) {
        long n = 0;
        for (int m : legalMoves(b, red)) {
            int captured = b[m % 90];
            b[m % 90] = b[m / 90];
            b[m / 90] = 0;
            n += depth == 1 ? 1 : perft(b, !red, depth - 1);
            b[m / 90] = b[m % 90];
            b[m % 90] = captured;
        }
        return n;
    }

    @Test
    public void piecesMoveByTheirRules() {
        MainActivity activity = start();
        replay(activity.gameLogic, true, Arrays.asList());
        assertEquals(79666, perft(activity.gameLogic.board.clone(), true, 3));

        int[] b = board("d0", KING, "e9", -KING, "f2", ADVISOR, "c4", ELEPHANT, "d3", SOLDIER, "g6", SOLDIER,
                "b0", HORSE, "b1", -SOLDIER, "i2", CANNON, "i6", -SOLDIER, "i8", -CHARIOT);
        // e0 would face the black general on the open e file, and c0 lies outside the palace.
        assertEquals("d1", targets(b, true, "d0"));
        assertEquals("e1", targets(b, true, "f2"));
        // e2 is blocked by the soldier on its eye d3, and a6 and e6 lie across the river.
        assertEquals("a2", targets(b, true, "c4"));
        assertEquals("d4", targets(b, true, "d3"));
        assertEquals("f6 g7 h6", targets(b, true, "g6"));
        // The black soldier on b1 blocks both upward jumps, and c0 is empty, so only d1 remains.
        assertEquals("d1", targets(b, true, "b0"));
        // Up the file, the soldier on i6 screens the capture on i8; to the left, the advisor on f2
        // screens nothing, so only g2 and h2.
        assertEquals("g2 h2 i0 i1 i3 i4 i5 i8", targets(b, true, "i2"));
    }

    @Test
    public void checksFacingGeneralsAndStalemate() {
        // Generals facing on the open e file count as check; the horse on e5 blocks them.
        assertTrue(inCheck(board("e0", KING, "e9", -KING), false));
        assertFalse(inCheck(board("e0", KING, "e9", -KING, "e5", HORSE), false));
        // The horse on d7 attacks e9 unless d8, the point next to the horse, is filled.
        assertTrue(inCheck(board("d0", KING, "e9", -KING, "d7", HORSE), false));
        assertFalse(inCheck(board("d0", KING, "e9", -KING, "d7", HORSE, "d8", -ADVISOR), false));
        assertTrue(inCheck(board("d0", KING, "e9", -KING, "e4", CANNON, "e6", -SOLDIER), false));
        assertFalse(inCheck(board("d0", KING, "e9", -KING, "e4", CANNON), false));
        // A soldier beside the general checks; one behind it, on e9 with the general on e8, does
        // not.
        assertTrue(inCheck(board("d0", KING, "e9", -KING, "d9", SOLDIER), false));
        assertFalse(inCheck(board("d0", KING, "e8", -KING, "e9", SOLDIER), false));
        // Black's general cannot go to d9 or e8, which the chariots hold, nor to f9, where it
        // would face the general on f0. Not being in check, black still has no legal move.
        int[] stalemate = board("f0", KING, "e9", -KING, "d5", CHARIOT, "a8", CHARIOT);
        assertFalse(inCheck(stalemate, false));
        assertTrue(legalMoves(stalemate, false).isEmpty());
    }
}

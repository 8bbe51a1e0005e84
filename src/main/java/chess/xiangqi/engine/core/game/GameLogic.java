/*
 * Plays xiangqi between the player and a searching opponent on a 90-point array that is rebuilt
 * from a move history. Moves arrive through pendingMove. refreshBoard replays history with setUp,
 * plays the pending move only if legalMoves contains it, and on the opponent's turn calls askAi.
 * askAi searches a copy of the board on a worker thread and posts its choice back as the next
 * pendingMove. legalMoves filters pseudoMoves by making each move and asking inCheck. positionId
 * ties each posted reply to its position, so a reply to a position that has since changed is
 * dropped.
 */
package chess.xiangqi.engine.core.game;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import julie.cotuong.online.hainguoi.R;

/**
 * A game of xiangqi between the player and the AI. The board has 90 points, square = row * 9 + file,
 * row 0 being black's back rank; red pieces are positive, black ones negative. A move is written
 * file, rank, file, rank, with files a..i and ranks 0..9 counted from red's side, e.g. "h2e2";
 * inside, it is the number from * 90 + to.
 */
public class GameLogic {

    public static final int KING = 1, ADVISOR = 2, ELEPHANT = 3, HORSE = 4, CHARIOT = 5, CANNON = 6, SOLDIER = 7;
    /**
     * Material per piece type, indexed by the piece's absolute value; index 0 is an empty point
     * and the general counts 0, so generals add nothing to evaluate.
     */
    private static final int[] VALUE = {0, 0, 20, 20, 40, 90, 45, 10};
    /**
     * A side with no legal move scores -MATE - depth, so askAi's window from -2*MATE to 2*MATE
     * lies outside every score the search returns.
     */
    private static final int MATE = 100000;
    private static final int[][] ORTHOGONAL = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
    private static final int[][] DIAGONAL = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    /**
     * Each jump has one step of 2 and one of 1; Java's division truncates toward zero, so halving
     * both gives the leg offset, e.g. {-2, 1} gives {-1, 0}.
     */
    private static final int[][] HORSE_JUMPS = {{-2, -1}, {-2, 1}, {2, -1}, {2, 1}, {-1, -2}, {1, -2}, {-1, 2}, {1, 2}};
    private static final int[] BACK_RANK = {CHARIOT, HORSE, ELEPHANT, ADVISOR, KING, ADVISOR, ELEPHANT, HORSE, CHARIOT};

    /**
     * play calls both listeners without a null check, so both must be set before any move is
     * played.
     */
    public GameListener gameListener;
    public GameListener boardListener;
    public int aiLevel;
    /**
     * While set, refreshBoard neither plays pendingMove nor starts the AI; startGame clears it,
     * rollback leaves it as it is.
     */
    public boolean finished;
    /** The moves played since the opening position, oldest first. */
    public LinkedList<String> history = new LinkedList<>();
    /** A move that the next refreshBoard() plays if it is legal. */
    public String pendingMove;
    /** The opening position with history replayed. */
    public final int[] board = new int[90];
    /**
     * Red always moves first, so the player opens exactly when this is true.
     */
    public boolean playerRed = true;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Changes with the position, so that a reply asked for before the change is dropped. */
    private int positionId;

    public GameLogic(View view) {
        this.view = view;
    }

    public boolean redToMove() {
        // Red opens, so an even count means red to move: after the single move "h2e2", black is to
        // move.
        return history.size() % 2 == 0;
    }

    /** A new game, the player red and first when playerFirst; the first kept moves of history stay. */
    public void startGame(boolean playerFirst, int kept) {
        playerRed = playerFirst;
        // Only the newest moves are removed, so refreshBoard replays the position after the first
        // kept moves.
        while (history.size() > kept) {
            history.removeLast();
        }
        finished = false;
        // Bumped even when history is unchanged, so a search started for the old game cannot land
        // in the new one.
        positionId++;
        refreshBoard();
    }

    /** Takes back the last n moves, as many as there are. */
    public void rollback(int n) {
        for (int i = 0; i < n && !history.isEmpty(); i++) {
            history.removeLast();
        }
        positionId++;
        refreshBoard();
    }

    public void refreshBoard() {
        setUp();
        String move = pendingMove;
        // Cleared before the check, so an illegal move is dropped rather than retried on the next
        // refresh.
        pendingMove = null;
        // The move is checked for whichever side is to move, not only the player's; "h2e2" is
        // tested as 70 * 90 + 67.
        if (move != null && !finished && legalMoves(board, redToMove()).contains(square(move, 0) * 90 + square(move, 2))) {
            play(move);
        }
        view.invalidate();
        // This runs after every refresh on the opponent's turn, so two searches can run for one
        // position. The first reply to arrive is played and bumps positionId, and the other reply
        // is then dropped.
        if (!finished && redToMove() != playerRed) {
            askAi();
        }
    }

    public void showMessageRes(int resId) {
        gameListener.showToast(view.getContext().getString(resId));
    }

    private void setUp() {
        Arrays.fill(board, 0);
        for (int c = 0; c < 9; c++) {
            board[c] = -BACK_RANK[c];
            board[81 + c] = BACK_RANK[c];
            if (c % 2 == 0) {
                board[27 + c] = -SOLDIER;
                board[54 + c] = SOLDIER;
            }
        }
        board[19] = board[25] = -CANNON;
        board[64] = board[70] = CANNON;
        // History is replayed without a legality check; a capture just overwrites the target
        // point.
        for (String move : history) {
            board[square(move, 2)] = board[square(move, 0)];
            board[square(move, 0)] = 0;
        }
    }

    private void play(String move) {
        int from = square(move, 0), to = square(move, 2);
        // Chosen before the move overwrites the target; a check or a game end below replaces it,
        // so one sound plays per move.
        int sound = board[to] == 0 ? SoundResources.MOVE : SoundResources.CAPTURE;
        board[to] = board[from];
        board[from] = 0;
        history.add(move);
        positionId++;
        boolean red = redToMove();
        if (inCheck(board, red)) {
            sound = SoundResources.CHECK;
        }
        if (legalMoves(board, red).isEmpty()) {
            // mate or stalemate: the side with no legal move loses
            finished = true;
            // The side left without a move has lost, so the player won exactly when that side is
            // not the player's colour.
            boolean won = red != playerRed;
            sound = won ? SoundResources.WIN : SoundResources.LOSS;
            showMessageRes(won ? R.string.you_win : R.string.you_lose);
        }
        gameListener.playSound(sound);
        boardListener.onMoveMade(red == playerRed);
    }

    /** The AI thinks on its own thread and hands its move in on the main thread. */
    private void askAi() {
        // The id, the side and a copy of the board are taken now, so the worker never reads the
        // live board that later moves change.
        final int asked = positionId;
        final int[] position = board.clone();
        final boolean red = redToMove();
        final int depth = aiLevel + 1;
        new Thread(() -> {
            int[] best = new int[1];
            // Every score is above -2*MATE, so the first root move always writes best[0]. With no
            // legal move, best[0] stays 0, giving a9a9, which refreshBoard finds illegal and
            // drops.
            search(position, red, depth, -2 * MATE, 2 * MATE, best);
            mainHandler.post(() -> {
                // A move, takeback or new game since the request has changed positionId, so this
                // reply is ignored.
                if (asked == positionId) {
                    pendingMove = name(best[0] / 90, best[0] % 90);
                    refreshBoard();
                }
            });
        }).start();
    }

    /** Alpha-beta search; at the root (best given) the best move is written into best[0]. */
    private static int search(int[] b, boolean red, int depth, int alpha, int beta, int[] best) {
        if (depth == 0) {
            return evaluate(b, red);
        }
        List<Integer> moves = legalMoves(b, red);
        if (moves.isEmpty()) {
            // More depth left means a nearer mate, which scores further from zero. At a root of
            // depth 3, a mate found at depth 2 is -100002 there and +100002 for the mover one ply
            // up.
            return -MATE - depth;
        }
        if (best != null) {
            // Only the root shuffles, so equal moves vary between games; the stable sort below
            // keeps that order among moves that take equal value.
            Collections.shuffle(moves);
        }
        // Captures of the most valuable pieces are tried first, which tends to raise alpha early
        // and cut off more replies.
        moves.sort((x, y) -> VALUE[Math.abs(b[y % 90])] - VALUE[Math.abs(b[x % 90])]);
        for (int m : moves) {
            int from = m / 90, to = m % 90, captured = b[to];
            b[to] = b[from];
            b[from] = 0;
            // Negamax: the reply is scored from the opponent's side, so both the score and the
            // swapped window are negated; the move is undone before the next one is made.
            int score = -search(b, !red, depth - 1, -beta, -alpha, null);
            b[from] = b[to];
            b[to] = captured;
            // Fail-hard: only a strict improvement replaces alpha and the root's best move, so the
            // earliest of equal moves stays.
            if (score > alpha) {
                alpha = score;
                if (best != null) {
                    best[0] = m;
                }
            }
            if (alpha >= beta) {
                break;
            }
        }
        return alpha;
    }

    /** Material, for the side to move; a soldier across the river counts double. */
    private static int evaluate(int[] b, boolean red) {
        int score = 0;
        for (int sq = 0; sq < 90; sq++) {
            int p = b[sq], value = VALUE[Math.abs(p)];
            // Red soldiers count double on rows 0..4 and black ones on rows 5..9; a red soldier on
            // e6, row 3, counts 20.
            if (Math.abs(p) == SOLDIER && (sq / 9 <= 4) == (p > 0)) {
                value *= 2;
            }
            score += p > 0 ? value : -value;
        }
        return red ? score : -score;
    }

    static List<Integer> legalMoves(int[] b, boolean red) {
        List<Integer> legal = new ArrayList<>();
        // Each pseudo-move is made, tested with inCheck for the mover, and undone. Because inCheck
        // covers facing generals, moves that open the file between them are dropped.
        for (int m : pseudoMoves(b, red)) {
            int from = m / 90, to = m % 90, captured = b[to];
            b[to] = b[from];
            b[from] = 0;
            if (!inCheck(b, red)) {
                legal.add(m);
            }
            b[from] = b[to];
            b[to] = captured;
        }
        return legal;
    }

    /** The moves of the side's pieces by their rules, whether or not they leave its general in check. */
    private static List<Integer> pseudoMoves(int[] b, boolean red) {
        List<Integer> moves = new ArrayList<>();
        int side = red ? 1 : -1;
        for (int from = 0; from < 90; from++) {
            // Multiplying by side makes the mover's pieces positive, so the type tests never match
            // an empty point or an enemy piece.
            int type = b[from] * side, r = from / 9, c = from % 9;
            if (type == KING || type == ADVISOR) {
                for (int[] d : type == KING ? ORTHOGONAL : DIAGONAL) {
                    int tr = r + d[0], tc = c + d[1];
                    // the palace: files d..f, the three rows nearest the side's edge
                    if (tc >= 3 && tc <= 5 && (red ? tr >= 7 && tr <= 9 : tr >= 0 && tr <= 2)) {
                        add(moves, b, side, from, tr, tc);
                    }
                }
            } else if (type == ELEPHANT) {
                for (int[] d : DIAGONAL) {
                    int tr = r + 2 * d[0];
                    // (tr >= 5) == red keeps the elephant on its own half, and the point it
                    // crosses, its eye, must be empty.
                    if ((tr >= 5) == red && onBoard(tr, c + 2 * d[1]) && b[(r + d[0]) * 9 + c + d[1]] == 0) {
                        add(moves, b, side, from, tr, c + 2 * d[1]);
                    }
                }
            } else if (type == HORSE) {
                for (int[] j : HORSE_JUMPS) {
                    // blocked by a piece on the leg, the point next to the horse on the jump's long side
                    if (onBoard(r + j[0], c + j[1]) && b[(r + j[0] / 2) * 9 + c + j[1] / 2] == 0) {
                        add(moves, b, side, from, r + j[0], c + j[1]);
                    }
                }
            } else if (type == CHARIOT || type == CANNON) {
                for (int[] d : ORTHOGONAL) {
                    boolean screened = false;
                    // On an empty point, the piece may move there unless a cannon already has a
                    // screen. The first piece met ends a chariot's ray, while for a cannon it
                    // becomes the screen, and the second piece ends the ray.
                    for (int tr = r + d[0], tc = c + d[1]; onBoard(tr, tc); tr += d[0], tc += d[1]) {
                        if (b[tr * 9 + tc] == 0) {
                            if (!screened) {
                                moves.add(from * 90 + tr * 9 + tc);
                            }
                        } else if (type == CHARIOT || screened) {
                            add(moves, b, side, from, tr, tc);
                            break;
                        } else {
                            screened = true;
                        }
                    }
                }
            } else if (type == SOLDIER) {
                add(moves, b, side, from, r - side, c);
                // Sideways steps come only after crossing the river: rows 0..4 for red, 5..9 for
                // black.
                if ((r <= 4) == red) {
                    add(moves, b, side, from, r, c - 1);
                    add(moves, b, side, from, r, c + 1);
                }
            }
        }
        return moves;
    }

    private static void add(List<Integer> moves, int[] b, int side, int from, int r, int c) {
        if (onBoard(r, c) && b[r * 9 + c] * side <= 0) {
            moves.add(from * 90 + r * 9 + c);
        }
    }

    /** Whether the side's general is attacked, or faces the other general on an open file. */
    static boolean inCheck(int[] b, boolean red) {
        int side = red ? 1 : -1, king = 0;
        // The scan has no bound, so the side's general must be on b.
        while (b[king] != KING * side) {
            king++;
        }
        int r = king / 9, c = king % 9;
        for (int[] d : ORTHOGONAL) {
            int screens = 0;
            // At most two pieces are looked at per line. The first piece, of either side, checks
            // if it is an enemy chariot or general; the second checks if it is an enemy cannon.
            for (int tr = r + d[0], tc = c + d[1]; onBoard(tr, tc) && screens < 2; tr += d[0], tc += d[1]) {
                int enemy = -b[tr * 9 + tc] * side;
                if (enemy == 0) {
                    continue;
                }
                if (screens == 0 ? enemy == CHARIOT || enemy == KING : enemy == CANNON) {
                    return true;
                }
                screens++;
            }
        }
        for (int[] j : HORSE_JUMPS) {
            int hr = r + j[0], hc = c + j[1];
            // A horse at general + j attacks by the jump -j, so its leg lies next to the horse,
            // not next to the general.
            if (onBoard(hr, hc) && -b[hr * 9 + hc] * side == HORSE && b[(hr - j[0] / 2) * 9 + hc - j[1] / 2] == 0) {
                return true;
            }
        }
        // A general stays in its palace, which lies across the river for enemy soldiers, so their
        // sideways attack needs no river test.
        return isEnemySoldier(b, side, r - side, c) || isEnemySoldier(b, side, r, c - 1) || isEnemySoldier(b, side, r, c + 1);
    }

    private static boolean isEnemySoldier(int[] b, int side, int r, int c) {
        return onBoard(r, c) && -b[r * 9 + c] * side == SOLDIER;
    }

    private static boolean onBoard(int r, int c) {
        return r >= 0 && r <= 9 && c >= 0 && c <= 8;
    }

    public static int square(String move, int i) {
        // The rank digit counts rows up from red's side: "h2" gives (9 - 2) * 9 + 7 = 70.
        return (9 - (move.charAt(i + 1) - '0')) * 9 + move.charAt(i) - 'a';
    }

    public static String name(int from, int to) {
        return "" + (char) ('a' + from % 9) + (9 - from / 9) + (char) ('a' + to % 9) + (9 - to / 9);
    }
}

/*
 * Draws GameLogic's board as a grid of square cells with the pieces on the intersections, and
 * turns taps into moves. The view creates its own GameLogic, which invalidates this view on each
 * refresh. Every board index passes through turn, so drawing and touch agree when the player is
 * black. A tap on the player's piece sets selected, and the next tap elsewhere writes pendingMove
 * and calls refreshBoard, which plays the move only if it is legal.
 */
package julie.cotuong.online.hainguoi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import chess.xiangqi.engine.core.game.GameLogic;

/** The board of its GameLogic's game, the player's side at the bottom; takes the player's moves by touch. */
public class GameBoardView extends View {

    /** Piece labels by theme: red's, then black's, in the order of GameLogic's piece types. */
    private static final String[] LABEL_SETS = {"帥仕相傌俥炮兵將士象馬車砲卒"};

    private final GameLogic gameLogic = new GameLogic(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String labels = LABEL_SETS[0];
    /** The square of the player's selected piece, or -1. */
    private int selected = -1;

    public GameBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameLogic getGameLogic() {
        return gameLogic;
    }

    /**
     * Themes count from 1, the first entry of LABEL_SETS.
     */
    public void setPieceTheme(int theme) {
        labels = LABEL_SETS[theme - 1];
        invalidate();
    }

    private float cellSize() {
        // The largest square cell that fits 9 files and 10 rows; points sit at cell centres, half
        // a cell in from the edge.
        return Math.min(getWidth() / 9f, getHeight() / 10f);
    }

    /** A square to its place on the view and back: the board is turned round when the player is black. */
    private int turn(int index) {
        // 89 - index turns the board half round and is its own inverse, so it maps both ways: view
        // point 0 shows i0 when the player is black.
        return gameLogic.playerRed ? index : 89 - index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize(), half = cell / 2;
        canvas.drawColor(0xFFE8C888);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFA8D0F0);
        // The river band between rows 4 and 5.
        canvas.drawRect(half, half + 4 * cell, half + 8 * cell, half + 5 * cell, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < 10; i++) {
            canvas.drawLine(half, half + i * cell, half + 8 * cell, half + i * cell, paint);
        }
        for (int i = 0; i < 9; i++) {
            // the inner files stop at the river
            float x = half + i * cell;
            canvas.drawLine(x, half, x, half + (i == 0 || i == 8 ? 9 : 4) * cell, paint);
            canvas.drawLine(x, half + 5 * cell, x, half + 9 * cell, paint);
        }
        // Palace diagonals over rows 0..2 and 7..9, files 3..5.
        for (int top : new int[]{0, 7}) {
            canvas.drawLine(half + 3 * cell, half + top * cell, half + 5 * cell, half + (top + 2) * cell, paint);
            canvas.drawLine(half + 5 * cell, half + top * cell, half + 3 * cell, half + (top + 2) * cell, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cell * 0.55f);
        for (int i = 0; i < 90; i++) {
            int piece = gameLogic.board[turn(i)];
            if (piece == 0) {
                continue;
            }
            float x = half + i % 9 * cell, y = half + i / 9 * cell;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFF0D0);
            canvas.drawCircle(x, y, half * 0.9f, paint);
            paint.setColor(piece > 0 ? Color.RED : Color.BLACK);
            // Red labels take positions 0..6 of the theme string and black ones 7..13; a black
            // horse, -4, takes position 10.
            int label = Math.abs(piece) - 1 + (piece > 0 ? 0 : 7);
            // ascent is negative, so subtracting half of ascent + descent centres the glyph
            // vertically on y.
            canvas.drawText(labels.substring(label, label + 1), x, y - (paint.ascent() + paint.descent()) / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, y, half * 0.9f, paint);
        }
        String last = gameLogic.history.peekLast();
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLUE);
        // Offsets 0 and 2 of the last move give its from and to points, and each is circled.
        for (int i = 0; last != null && i < 4; i += 2) {
            int at = turn(GameLogic.square(last, i));
            canvas.drawCircle(half + at % 9 * cell, half + at / 9 * cell, half * 0.95f, paint);
        }
        if (selected >= 0) {
            paint.setColor(Color.GREEN);
            canvas.drawCircle(half + turn(selected) % 9 * cell, half + turn(selected) / 9 * cell, half * 0.95f, paint);
        }
    }

    /** On the player's turn, a tap on one of the player's pieces selects it, a tap elsewhere moves it there. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = cellSize();
        // Cell index from the raw touch position; taps past file 8 or row 9 are ignored below.
        int column = (int) (event.getX() / cell), row = (int) (event.getY() / cell);
        if (event.getAction() != MotionEvent.ACTION_DOWN || gameLogic.finished
                || gameLogic.redToMove() != gameLogic.playerRed || column > 8 || row > 9) {
            return true;
        }
        int square = turn(row * 9 + column), piece = gameLogic.board[square];
        if (piece != 0 && (piece > 0) == gameLogic.playerRed) {
            selected = square;
        } else if (selected >= 0) {
            // The selection is cleared whether or not the move proves legal, so after an illegal
            // target the piece must be selected again.
            gameLogic.pendingMove = GameLogic.name(selected, square);
            selected = -1;
            gameLogic.refreshBoard();
        }
        invalidate();
        // Always true, so the view keeps receiving the gesture.
        return true;
    }
}

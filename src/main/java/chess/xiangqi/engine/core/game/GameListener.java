/*
 * Callbacks that GameLogic makes after each played move: a toast when a game ends, a sound by
 * index, and the new turn.
 */
package chess.xiangqi.engine.core.game;

/** What GameLogic tells the screen that shows its game. */
public interface GameListener {

    void showToast(String msg);

    /** Plays the sound at this index of SoundResources.soundResIds. */
    void playSound(int index);

    /** A move was played; playerToMove tells whose turn it is now. */
    void onMoveMade(boolean playerToMove);
}

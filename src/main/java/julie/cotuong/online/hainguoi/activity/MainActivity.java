/*
 * Runs one screen of a two-side xiangqi game against an AI opponent whose level, turn order,
 * rating label and avatar are drawn at random each time a game starts. onCreate wires the board's
 * GameLogic to this activity, which then gets sound and move callbacks through playSound and
 * onMoveMade. A 60-second turn clock is shared through secondsLeft, matchStage and clockHandler:
 * onMoveMade starts it on a game's first move and resets it on every move, and tickTurnTimer
 * reschedules itself once a second until the stage returns to idle or the time runs out. Menu
 * items and the back key open dialogs for a new game, canned chat lines, taking back moves or
 * exiting, and some of these show an interstitial ad.
 */
package julie.cotuong.online.hainguoi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import chess.xiangqi.engine.core.ui.ChatNegativeListener;
import chess.xiangqi.engine.core.ui.ChatNeutralListener;
import chess.xiangqi.engine.core.ui.ChatPositiveListener;
import chess.xiangqi.engine.core.ui.ReturnToMenuTask;

import chess.xiangqi.engine.core.game.GameListener;
import chess.xiangqi.engine.core.game.GameLogic;
import chess.xiangqi.engine.core.game.SoundResources;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

import julie.cotuong.online.hainguoi.R;
import julie.cotuong.online.hainguoi.view.GameBoardView;

/**
 * Registered as both gameListener and boardListener of the board's GameLogic in onCreate, so the
 * game calls back here for sounds, moves and toasts.
 */
public class MainActivity extends AppCompatActivity implements GameListener {

    /**
     * Same GameLogic instance the board view owns; assigned in onCreate and used by onResume,
     * onMoveMade, the move-retract menu item and findOpponent.
     */
    public GameLogic gameLogic;
    @BindView(R.id.board)
    public GameBoardView mGameBoard;

    /**
     * Shows the clock as "left - right"; its text colour is WHITE or GREEN depending on the side
     * to move (set in onMoveMade), and tickTurnTimer reads that colour to decide which half counts
     * down.
     */
    @BindView(R.id.txtDongHoDemGio)
    public TextView txtDongHoDemGio;
    /**
     * Seconds left for the side to move; set back to 60 by onMoveMade on every move and by
     * findOpponent before a new game.
     */
    public int secondsLeft=60;
    /**
     * Clock state: 1 means idle (before a game's first move or after it finished), 2 means
     * running; tickTurnTimer stops rescheduling as soon as it sees 1.
     */
    public int matchStage=1;
    /**
     * Opponent label showing the anonymous name and a random ELO figure drawn from the AI level.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.mytextviewHIhi)
    public TextView mytextviewHIhi;



    @BindView(R.id.mImgView)
    public ImageView mImgView;


    public boolean soundEnabled;
    public boolean playerFirst;
    public int pieceTheme;
    /**
     * Zero-based AI level 0..4 passed to gameLogic.aiLevel; the displayed rank (lvAI) is this plus
     * one.
     */
    public int level;
    @BindView(R.id.adView_main_activity)
    public AdView mAdView;
    /**
     * Kept from onCreate's banner load; the interstitial loads build their own request.
     */
    public AdRequest adRequest;

    /** Runs the clock's ticks, so that a new game's clock can drop the ticks of the game before. */
    public final Handler clockHandler = new Handler();

    /**
     * One clock step: when running with time left it schedules a single tick one second later on
     * clockHandler, and that tick calls this method again, forming a chain that lasts until
     * matchStage returns to 1 or secondsLeft reaches 0.
     */
    public void tickTurnTimer() {
        if (matchStage == 1) {
            // Idle stage: reset the display and schedule nothing, which ends any running chain.
            String tiem = "60 - 60";
            txtDongHoDemGio.setText(tiem);
        } else if (secondsLeft != 0) {
            // Count down one second, then tick again
            clockHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    secondsLeft--;
                    // WHITE text counts down the left half and keeps the right at 60; GREEN does
                    // the opposite.
                    if (txtDongHoDemGio.getCurrentTextColor() == Color.WHITE) {
                        if (secondsLeft < 10) {
                            // Values under 10 are written as two digits, e.g. 7 shows "07 - 60",
                            // so the display keeps its width.
                            if (secondsLeft == 9) {

                                String tiem = "09 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 8) {

                                String tiem = "08 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 7) {

                                String tiem = "07 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 6) {

                                String tiem = "06 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 5) {

                                String tiem = "05 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 4) {

                                String tiem = "04 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 3) {

                                String tiem = "03 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 2) {

                                String tiem = "02 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 1) {

                                String tiem = "01 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 0) {

                                String tiem = "00 - 60";
                                txtDongHoDemGio.setText(tiem);
                            }
                        } else {
                            // Two-digit values need no padding, e.g. 45 shows "45 - 60".
                            txtDongHoDemGio.setText(secondsLeft + " - 60");

                        }
                    } else {
                        // GREEN text: the right half counts down, e.g. 9 shows "60 - 09".
                        if (secondsLeft < 10) {
                            if (secondsLeft == 9) {
                                String tiem = "60 - 09";
                                txtDongHoDemGio.setText(tiem);
                                // nextInt(99) yields 0..98, so values 0..9 pass, a chance of 10 in
                                // 99 for the "hurry up" toast at nine seconds.
                                int tauntRoll = new Random().nextInt(99);
                                if (tauntRoll < 10) {

                                    Toast.makeText(getApplicationContext(),   "Đối thủ: Nhanh lên bác ơi! Hurry up bro!", Toast.LENGTH_SHORT).show();

                                }
                            }
                            if (secondsLeft == 8) {
                                String tiem = "60 - 08";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 7) {
                                String tiem = "60 - 07";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 6) {
                                String tiem = "60 - 06";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 5) {
                                String tiem = "60 - 05";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 4) {
                                String tiem = "60 - 04";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 3) {
                                String tiem = "60 - 03";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 2) {
                                String tiem = "60 - 02";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 1) {
                                String tiem = "60 - 01";
                                txtDongHoDemGio.setText(tiem);
                            }
                            if (secondsLeft == 0) {
                                String tiem = "60 - 00";
                                txtDongHoDemGio.setText(tiem);
                            }
                        } else {
                            txtDongHoDemGio.setText("60 - " + secondsLeft);
                        }
                    }
                    // Reschedules the next tick; at secondsLeft 0 this call lands in the time-out
                    // branch, and after the stage is set to 1 it just resets the display.
                    tickTurnTimer();
                }
            }, 1000);
        } else {
            // Time ran out while the clock was running: a loss toast, then ReturnToMenuTask runs
            // after two seconds.
            Toast.makeText(getApplicationContext(), "Hết thời gian suy nghĩ, bạn bị xử thua.", Toast.LENGTH_SHORT).show();
            // Posted on a fresh Handler, so clearing clockHandler's callbacks for a new game does
            // not cancel it.
            new Handler().postDelayed(new ReturnToMenuTask(MainActivity.this), 2000);

        }
    }


    /**
     * Back key opens a confirmation dialog instead of leaving: "Đóng" keeps the game and tries to
     * show an ad, "Exit" closes the activity and ends the process.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        Locale.getDefault().getDisplayLanguage();
        String title = "Thiên Kỳ";
        String body = "Bấm Exit để thoát khỏi trò chơi ✔";
        String positiveText = "Đóng";
        String negativeText = "Exit";

        builder.setTitle(title);
        builder.setIcon(R.drawable.logo);
        builder.setMessage(body)
                .setPositiveButton(positiveText, (dialog, which) -> {


                            // Shows the interstitial if one has loaded; otherwise starts a load so
                            // one may be ready next time.
                            if (interstitialAd != null) {
                                interstitialAd.show(MainActivity.this);
                            } else {
                                loadInterstitialAd();
                            }

                        }
                )
                .setNegativeButton(negativeText, (dialog, which) -> {

                            Toast.makeText(getApplicationContext(), "Goodbye!", Toast.LENGTH_LONG).show();
                            finish();
                            // System.exit ends the whole process right after finish, not just this
                            // activity.
                            System.exit(0);

                        }
                );
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();


    }

    public InterstitialAd interstitialAd;
    /**
     * Sets up views, sounds, a random first game and ads; ButterKnife.bind must run before any
     * bound view is touched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(MainActivity.this);

        PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());

        // Defaults for a new activity; the random draws below overwrite level and playerFirst.
        soundEnabled = true;
        playerFirst = true;
        pieceTheme = 1;
        level = 3;

        //load sound
        soundIds = new LinkedList<Integer>();
        // soundIds keeps the pool IDs in the same order as SoundResources.soundResIds, so
        // playSound(index) can use a resource's position as its index.
        int[] res_ids = SoundResources.soundResIds;
        soundPool = new SoundPool.Builder()
                .setMaxStreams(res_ids.length)
                .build();
        for (int id : res_ids) {
            soundIds.add(soundPool.load(this, id, 1));
        }

        Random random = new Random();
        // nextInt(5) gives 0..4; the level stays zero-based and lvAI becomes 1..5 for the name and
        // ELO.
        int lvAI = random.nextInt(5);

        // the AI level is the zero-based value, the displayed rank is one higher
        level = lvAI;
        lvAI = lvAI + 1;

        int firstMoveRoll = random.nextInt(999);

        // Roll is 0..998, so values 0..665 (666 of 999, two thirds) let the player move first.
        if (firstMoveRoll < 666) {

            playerFirst = true;
        } else {

            playerFirst = false;
        }



        mytextviewHIhi.setTextColor(Color.WHITE);
        mytextviewHIhi.setTextSize(16);
        txtDongHoDemGio.setTextColor(Color.GREEN);
        txtDongHoDemGio.setTextSize(20);
        // ELO is a per-level base plus 0..198, e.g. lvAI 3 gives 1600..1798.
        if (lvAI == 1) {

            mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1200 + random.nextInt(199)));
        }
        if (lvAI == 2) {

            mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1400 + random.nextInt(199)));
        }
        if (lvAI == 3) {

            mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1600 + random.nextInt(199)));
        }
        if (lvAI == 4) {

            mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1800 + random.nextInt(199)));
        }
        if (lvAI == 5) {

            mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (2000 + random.nextInt(199)));
        }

        // Listeners and AI level must be set on the logic before startGame, since starting the
        // game can already raise callbacks.
        GameLogic logic = mGameBoard.getGameLogic();
        gameLogic = logic;
        logic.gameListener = this;
        logic.boardListener = this;

        logic.aiLevel = level;
        mGameBoard.setPieceTheme(pieceTheme);
        // Starts the first game; matchStage is still 1, so the clock waits until onMoveMade
        // reports the first move.
        logic.startGame(playerFirst, 0);

        String strLvAI = "????";
        String strLv1 = "Tập sự";
        String strLv2 = "Nghiệp dư";
        String strLv3 = "Chuyên nghiệp";
        String strLv4 = "Cao thủ";
        String strLv5 = "Kỳ vương";
        // Maps lvAI 1..5 to a rank name; any other value would keep "????".
        if (lvAI == 1) {
            strLvAI = strLv1;
        } else if (lvAI == 2) {
            strLvAI = strLv2;
        } else if (lvAI == 3) {
            strLvAI = strLv3;
        } else if (lvAI == 4) {
            strLvAI = strLv4;
        } else if (lvAI == 5) {
            strLvAI = strLv5;
        }

        showToast(
                getString(R.string.new_game_started) + " - " + strLvAI);

        // Ads SDK is initialised before the banner and interstitial requests below.
        MobileAds.initialize(this);

        final AdRequest adRequest1 = new AdRequest.Builder().build();
        this.adRequest = adRequest1;
        mAdView.loadAd(adRequest1);

        loadInterstitialAd();
    }

    /**
     * On every resume sound, playerFirst and pieceTheme are set back to their defaults, and the
     * current level is pushed to the game again; playerFirst is only stored, not passed to the
     * game here.
     */
    @Override
    public void onResume() {
        super.onResume();

        soundEnabled = true;
        playerFirst = true;
        pieceTheme = 1;

// set level

        gameLogic.aiLevel = level;
        // Re-applies the piece theme and redraws the board, since the theme may have been reset
        // above.
        mGameBoard.setPieceTheme(pieceTheme);
        mGameBoard.invalidate();

    }

    /**
     * Starts an asynchronous interstitial load; only the success callback is handled, so a failed
     * load leaves interstitialAd as it was (null until the first success).
     */
    public final void loadInterstitialAd() {
        InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // Stores the loaded ad where onBackPressed and showNewGameDialog check for
                        // it.
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * Game sound callback; index is a position in SoundResources.soundResIds, mapped to its pool
     * ID through soundIds.
     */
    @Override
    public void playSound(int index) {
        if (soundEnabled) {
            soundPool.play(soundIds.get(index), 1f, 1f, 1, 0, 1f);
        }
    }

    /** Each move gives the side to move 60 s afresh; the game's first move starts the clock, its end stops it. */
    @Override
    public void onMoveMade(boolean playerToMove) {
        secondsLeft = 60;
        txtDongHoDemGio.setTextColor(playerToMove ? Color.GREEN : Color.WHITE);
        // A finished game sets the stage to idle, so the next scheduled tick resets the display
        // and stops; otherwise only the first move of a game starts the clock, and later moves
        // just reset secondsLeft while the existing chain keeps ticking.
        if (gameLogic.finished) {
            matchStage = 1;
        } else if (matchStage == 1) {
            matchStage = 2;
            // Drops any tick still pending from the previous game before a new chain starts, so
            // two chains never count down at once.
            clockHandler.removeCallbacksAndMessages(null);
            tickTurnTimer();
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Dispatches the four menu items; every case falls through to super's result.
        switch (item.getItemId()) {

            case R.id.main_menu_restart:
                showNewGameDialog();
                break;

            case R.id.main_menu_settings:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                String title = "Thiên Kỳ";
                String body = "Chọn tin nhắn để gửi cho đối thủ.";
                String positiveText = "Nhanh lên bác ơi!";
                String negativeText = "Bác đánh cao quá!";

                String neutralText = "Tạm biệt bác nhé!";

                builder.setTitle(title).setMessage(body);
                // Not cancelable, so the dialog closes only through one of the three chat buttons.
                builder.setCancelable(false);
                builder.setIcon(R.drawable.chat2);
                builder.setPositiveButton(positiveText, new ChatPositiveListener(MainActivity.this));

                builder.setNegativeButton(negativeText, new ChatNegativeListener(MainActivity.this));

                builder.setNeutralButton(neutralText, new ChatNeutralListener(MainActivity.this));

                builder.create().show();
                break;

            case R.id.main_menu_retract:
                GameLogic logic = gameLogic;
                      // Taking back moves is only allowed while the game is running.
                      if (!logic.finished) {
                        String lastMove = null;
                        // Empty history: the message is shown and the game rolls back by 1;
                        // lastMove stays null, so no pending move is replayed.
                        if (logic.history.size() == 0) {
                            logic.showMessageRes(R.string.no_more_histories);
                            logic.rollback(1);
                        } else {
                            // With history present, the game rolls back by 2, the player's last
                            // move and the reply. The last remaining history entry is then removed
                            // and played again through pendingMove as the board is redrawn.
                            logic.rollback(2);
                            lastMove = logic.history.pollLast();
                        }
                        if (lastMove != null) {
                            logic.pendingMove = lastMove;
                            logic.refreshBoard();
                        }
                    }



                break;

            // Closes only this activity, unlike the back-key dialog's exit, which also ends the
            // process.
            case R.id.main_menu_exit:

                finish();



                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Frees the loaded sounds; playSound must not run after this.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * Asks before leaving the current game; "Tìm bàn" shows an ad if one is loaded and starts
     * looking for a new opponent, and "Ở lại" just closes the dialog.
     */
    public final void showNewGameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String title = "Tìm bàn mới";
        String body = "Bạn muốn rời khỏi bàn chơi này để tìm một đối thủ khác?";
        String positiveText = "Tìm bàn";
        String negativeText = "Ở lại";

        builder.setTitle(title).setMessage(body);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.logo);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // When no ad is loaded, findOpponent runs twice; the first call sets
                        // searching to 1, so the second only starts another ad load.
                        if (interstitialAd != null) {
                            interstitialAd.show(MainActivity.this);
                        } else {
                            loadInterstitialAd();
                            findOpponent();
                        }

                        findOpponent();
                    }
                }
        );
        // Empty listener: pressing the button closes the dialog and the current game goes on.
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public LinkedList<Integer> soundIds;

  public static final int NONE = 0;

    public SoundPool soundPool;

    /**
     * 0 while idle, 1 while a search is pending; it keeps overlapping calls from starting a second
     * search.
     */
    public int searching = 0;

    /**
     * Shows a progress dialog for a random delay, then starts a new game with a fresh random
     * level, turn order, rating and avatar.
     */
    public void findOpponent() {

        loadInterstitialAd();

        // Only one search at a time; a repeated call only starts another interstitial load.
        if (searching == 0) {

            searching = 1;
            mImgView.setImageResource(R.drawable.co7);


            mytextviewHIhi.setText("Đang tìm bàn...");
            final ProgressDialog progress = ProgressDialog.show(this, "", "Xin đợi, đang tìm bàn phù hợp...", true);

            // Delay is 2000 + 0..2999, so 2 to just under 5 seconds.
            int searchDelay = new Random().nextInt(3000) + 2000;
            Handler taskHandler = new Handler();
            taskHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Setting the stage to idle makes any tick still pending from the previous
                    // game stop the chain; the new game's first move starts a new one through
                    // onMoveMade.
                    matchStage = 1;
                    txtDongHoDemGio.setText("60 - 60");
                    secondsLeft = 60;

                    Random rand = new Random();

                    int lvAI = rand.nextInt(5);
                    level = lvAI;
                    lvAI = lvAI + 1;

                    // Roll 0..98 with values 0..49 passing gives the player the first move 50
                    // times in 99.
                    if (rand.nextInt(99) < 50) {

                        playerFirst = true;
                    } else {

                        playerFirst = false;
                    }

                    gameLogic.aiLevel = level;
                    gameLogic.startGame(playerFirst, 0);

                    String strLvAI = "????";
                    String strLv1 = "Tập sự";
                    String strLv2 = "Nghiệp dư";
                    String strLv3 = "Chuyên nghiệp";
                    String strLv4 = "Cao thủ";
                    String strLv5 = "Kỳ vương";
                    if (lvAI == 1) {
                        strLvAI = strLv1;
                    } else if (lvAI == 2) {
                        strLvAI = strLv2;
                    } else if (lvAI == 3) {
                        strLvAI = strLv3;
                    } else if (lvAI == 4) {

                        strLvAI = strLv4;
                    } else if (lvAI == 5) {
                        strLvAI = strLv5;
                    }
                    mytextviewHIhi.setTextColor(Color.WHITE);
                    mytextviewHIhi.setTextSize(16);
                    // Same level-to-ELO rule as onCreate: base 1200..2000 by level plus 0..198.
                    if (lvAI == 1) {
                        mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1200 + rand.nextInt(199)));
                    }
                    if (lvAI == 2) {
                        mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1400 + rand.nextInt(199)));
                    }
                    if (lvAI == 3) {
                        mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1600 + rand.nextInt(199)));
                    }
                    if (lvAI == 4) {
                        mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (1800 + rand.nextInt(199)));
                    }
                    if (lvAI == 5) {
                        mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO " + (2000 + rand.nextInt(199)));
                    }
                    // In 30 of 99 cases the level is hidden: the toast says "Bí ẩn" and the ELO is
                    // replaced by "????", though the AI plays at the drawn level either way.
                    if (rand.nextInt(99) < 30) {

                        showToast(getString(R.string.new_game_started) + " - Bí ẩn");
                        mytextviewHIhi.setText("Đối thủ: [Ẩn danh] - ELO ????");
                    } else {
                        showToast(getString(R.string.new_game_started) + " - " + strLvAI);
                    }


                    // pick a random opponent avatar
                    int avatarRoll = rand.nextInt(99);
                    // Roll 0..98 in bands of ten picks co1, co2, co3, co4 or co6; the remaining 49
                    // values (50..98) all pick co5.
                    if (avatarRoll < 10) {
                        mImgView.setImageResource(R.drawable.co1);
                    } else if (avatarRoll < 20) {
                        mImgView.setImageResource(R.drawable.co2);
                    } else if (avatarRoll < 30) {
                        mImgView.setImageResource(R.drawable.co3);
                    } else if (avatarRoll < 40) {
                        mImgView.setImageResource(R.drawable.co4);
                    } else if (avatarRoll < 50) {
                        mImgView.setImageResource(R.drawable.co6);
                    } else {
                        mImgView.setImageResource(R.drawable.co5);
                    }
                    progress.dismiss();
                    // Clearing the flag only after the new game is set up allows the next search.
                    searching = 0;

                }
            }, searchDelay);

        }

    }
    }

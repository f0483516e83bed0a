/*
 * Shows the round, both scores and a game-state line, plus eight count labels laid over the two
 * taken-card stacks, four per stack. Child views are looked up once, at the first size change, and
 * the label methods expect that to have happened; setGameInfo tolerates earlier calls by skipping
 * null labels. refreshTorifudaCount picks the stack for a player, and
 * refreshTorifudaCountWithCardStackView fills and places that stack's four labels from its
 * per-kind counts and frames.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GameInfoView extends FrameLayout {

    protected TextView roundLabel;
    protected TextView scoreOpponentLabel;
    protected TextView scoreYouLabel;
    protected TextView gameStateLabel;

    /**
     * Indexes 0 to 3 serve torifudaCardStack1 and 4 to 7 any other stack, as set by the offset in
     * refreshTorifudaCountWithCardStackView.
     */
    protected TextView[] torifudaCount = new TextView[8];

    protected TorifudaCardStackView torifudaCardStack1;
    protected TorifudaCardStackView torifudaCardStack2;

    /**
     * コンストラクタです。
     * 
     * @param context
     */
    public GameInfoView (Context context) {
        super(context);
    }

    /**
     * コンストラクタです。
     * 
     * @param context
     * @param atts
     */
    public GameInfoView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    /**
     * コンストラクタです。
     * 
     * @param context
     * @param atts
     * @param declareStyles
     */
    public GameInfoView(Context context, AttributeSet atts, int declareStyles) {
        super(context, atts, declareStyles);
    }

    @Override
    protected void onLayout(boolean isChnaged, int l, int t, int r, int b) {
        super.onLayout(isChnaged, l, t, r, b);
    }

    public TorifudaCardStackView getTorifudaCardStack1() {
        return torifudaCardStack1;
    }

    public TorifudaCardStackView getTorifudaCardStack2() {
        return torifudaCardStack2;
    }

    public void setTorifudaCardStack1(TorifudaCardStackView torifudaCardStack) {
        this.torifudaCardStack1 = torifudaCardStack;
    }

    public void setTorifudaCardStack2(TorifudaCardStackView torifudaCardStack) {
        this.torifudaCardStack2 = torifudaCardStack;
    }

    private boolean isInited = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // isInited makes the lookups run on the first size change only, not on later resizes.
        if (!isInited) {
            isInited = true;
            init();
        }
    }

    protected void init() {
        roundLabel = (TextView)findViewById(R.id.TAG_ROUND_LABEL);
        scoreOpponentLabel = (TextView)findViewById(R.id.TAG_SCORE_OPPONENT);
        scoreYouLabel = (TextView)findViewById(R.id.TAG_SCORE_YOU);
        gameStateLabel = (TextView)findViewById(R.id.TAG_GAME_STATE);

        torifudaCount[0] = (TextView)findViewById(R.id.TAG_101);
        torifudaCount[1] = (TextView)findViewById(R.id.TAG_102);
        torifudaCount[2] = (TextView)findViewById(R.id.TAG_103);
        torifudaCount[3] = (TextView)findViewById(R.id.TAG_104);
        torifudaCount[4] = (TextView)findViewById(R.id.TAG_105);
        torifudaCount[5] = (TextView)findViewById(R.id.TAG_106);
        torifudaCount[6] = (TextView)findViewById(R.id.TAG_107);
        torifudaCount[7] = (TextView)findViewById(R.id.TAG_108);
        for (int i = 0; i < 8; i++) {
            // Placeholder text: the leading empty string makes + concatenate, so i = 2 shows "222"
            // rather than 6.
            torifudaCount[i].setText("" + i + i + i);
        }
    }

    /**
     * 取り札のカウントを非表示にします。
     */
    public void hideTorifudaCount() {
        // Uses the array entries without a null check, so it must follow init.
        for (int i = 0; i < 8; i++) {
            torifudaCount[i].setVisibility(View.INVISIBLE);
        }
    }
    public void refreshTorifudaCount(int playerNum) {
        // The opponent's counts use stack 1 and labels 0 to 3, the local player's stack 2 and
        // labels 4 to 7; any other number changes nothing.
        if (playerNum == GameController.GamePlayerNum_opponent) {
            refreshTorifudaCountWithCardStackView(torifudaCardStack1);
        } else if (playerNum == GameController.GamePlayerNum_me) {
            refreshTorifudaCountWithCardStackView(torifudaCardStack2);
        }
    }
    private Rect convertRect(Rect rect, View view) {
        Rect rect1 = new Rect(0, 0, view.getWidth(), view.getHeight());
        Rect rect2 = new Rect(0, 0, this.getWidth(), this.getHeight());
        view.getGlobalVisibleRect(rect1);
        this.getGlobalVisibleRect(rect2);
        Rect resultRect = new Rect(rect.left + rect1.left, rect.top + rect1.top, rect.width(), rect.height());
        resultRect.left = resultRect.left - rect2.left;
        resultRect.top = resultRect.top - rect2.top;
        return resultRect;
    }
    public void refreshTorifudaCountWithCardStackView(TorifudaCardStackView cardStackView) {
        if (cardStackView != null) {
            int i_offset = 0;
            // Compared by identity: any stack other than stack 1 uses the second group of labels.
            if (cardStackView == torifudaCardStack1) {
                i_offset = 0;
            } else {
                i_offset = 4;
            }
            for (int i = 0; i < 4; i++) {
                int kindCount = 0;
                // An empty stack is not asked for counts; its kinds all read zero and their labels
                // are hidden.
                if (0 < cardStackView.count()) {
                    kindCount = cardStackView.cardKindCountWithKind(i);
                }
                String str = "" + kindCount;
                TextView textView = torifudaCount[i + i_offset];
                if (textView != null) {
                    // Example: stack 2 holding three cards of kind 1 moves torifudaCount[5] to
                    // that kind's frame left edge, at top 0 with its own size, and shows "3".
                    if (0 < kindCount) {
                        Rect frame = cardStackView.cardKindFrameWithKind(i);
                        textView.layout(frame.left, 0, frame.left + textView.getWidth(), textView.getHeight());
                        textView.setText(str);
                        textView.setVisibility(View.VISIBLE);
                        textView.invalidate();
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                        textView.invalidate();
                    }
                }
            }
        }
    }

    public void setGameInfo(String round, String scoreOpponent, String scoreYou) {
    	// Blanks the state label by passing an empty state.
    	setGameInfo("", round, scoreOpponent, scoreYou);
    }
    public void setGameInfo(String state, String round, String scoreOpponent, String scoreYou) {
    	// Each label is set only if init found it, so calls before the first size change are
    	// ignored.
    	if (gameStateLabel != null) gameStateLabel.setText(state);
    	if (roundLabel != null) roundLabel.setText(round);
        if (scoreOpponentLabel != null) scoreOpponentLabel.setText(scoreOpponent);
        if (scoreYouLabel != null) scoreYouLabel.setText(scoreYou);
    }

    public void setScoreBaseFrame(Rect rect) {
    }
}

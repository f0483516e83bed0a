/*
 * Shows the player's game records on three tabs held by a FragmentTabHost: a win/loss summary, a
 * list from totalHighScoreList() and a list from gameHighScoreList(). onCreate builds one tab for
 * each view, and every tab is backed by RecordFragment, which learns through an "index" argument
 * (0, 1 or 2) which view to build. RecordFragment reads the GameRecord held by the GameController
 * singleton. Index 0 fills two summary rows directly, while 1 and 2 bind a ListView to one of the
 * two static ScoreRecordAdapter instances. onCreate creates those adapters before the layout and
 * the tabs, so they exist by the time any fragment view is built.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import java.util.ArrayList;
import java.util.Date;

//
// Record画面
//

public class KoikoiRecordActivity extends FragmentActivity
{
	/**
	 * Shared by this activity's fragments. onCreate only creates them when null, and onDestroy
	 * clears them, so each activity inflates its rows through itself.
	 */
	public static ScoreRecordAdapter	sTotalScoreRecordAdapter;
	public static ScoreRecordAdapter	sGameScoreRecordAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        // Built before setContentView and the tabs, because RecordFragment calls setDataList on
        // these fields with no null check.
        if (sTotalScoreRecordAdapter == null)
        {
        	sTotalScoreRecordAdapter = new ScoreRecordAdapter(this);
        }
        if (sGameScoreRecordAdapter == null)
        {
        	sGameScoreRecordAdapter = new ScoreRecordAdapter(this);
        }
        
        setContentView(R.layout.activity_record);

        FragmentTabHost		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before any addTab call. R.id.content is the container inside
        // activity_record that receives the selected tab's fragment.
        tabHost.setup(this, getSupportFragmentManager(), R.id.content);

        // Each tab uses its localized label both as its tag and as the text of a Button indicator.
        // The bundle carries the label as "name", which the list tabs show as their title, and the
        // "index" that chooses what RecordFragment builds.
        String label_WinLoss = getString(R.string.label_WinLoss);
        TabHost.TabSpec winloss = tabHost.newTabSpec(label_WinLoss);
        Button btnWinLoss = new Button(this);
        btnWinLoss.setText(label_WinLoss);
        winloss.setIndicator(btnWinLoss);
        Bundle winlossBundle = new Bundle();
        winlossBundle.putString("name", label_WinLoss);
        winlossBundle.putInt("index", 0);
        tabHost.addTab(winloss, RecordFragment.class, winlossBundle);

        // Tab 1 lists the entries from totalHighScoreList() through sTotalScoreRecordAdapter.
        String label_TotalScore = getString(R.string.label_TotalScore);
        TabHost.TabSpec totalScore = tabHost.newTabSpec(label_TotalScore);
        Button btnTotalScore = new Button(this);
        btnTotalScore.setText(label_TotalScore);
        totalScore.setIndicator(btnTotalScore);
        Bundle totalScoreBundle = new Bundle();
        totalScoreBundle.putString("name", label_TotalScore);
        totalScoreBundle.putInt("index", 1);
        tabHost.addTab(totalScore, RecordFragment.class, totalScoreBundle);

        // Tab 2 lists the entries from gameHighScoreList() through sGameScoreRecordAdapter.
        String label_Score = getString(R.string.label_Score);
        TabHost.TabSpec score = tabHost.newTabSpec(label_Score);
        Button btnScore = new Button(this);
        btnScore.setText(label_Score);
        score.setIndicator(btnScore);
        Bundle scoreBundle = new Bundle();
        scoreBundle.putString("name", label_Score);
        scoreBundle.putInt("index", 2);
        tabHost.addTab(score, RecordFragment.class, scoreBundle);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the static references to adapters that hold this activity as their context and as
		// their outer instance, so the next onCreate builds new ones tied to the new activity.
		sTotalScoreRecordAdapter = null;
		sGameScoreRecordAdapter = null;
	}
	
    //
    // [勝敗][総合得点][得点]の個別画面
    //
	public static class RecordFragment extends Fragment
	{
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Each call builds the view again from the current GameRecord, so the fragment keeps
            // no record data of its own between views.
            Bundle args = getArguments();
            int index = args.getInt("index");
            View v = null;
            // Index 0 builds the two summary rows, and any other index builds the titled list
            // layout.
            if (index == 0) // [勝敗]
            {
                // Inflated with no parent. The fragment manager adds the returned view to the tab
                // container itself.
                v = inflater.inflate(R.layout.record_winloss_view, null);
                if (v != null)
                {
                    LinearLayout totalView = (LinearLayout)v.findViewById(R.id.winloss_total_view);
                    LinearLayout gameView = (LinearLayout)v.findViewById(R.id.winloss_game_view);
                    
                    // Read straight from the field, unlike the list tabs, which go through
                    // getGameRecord() and allow a null record.
                    GameRecord	record = GameController.getInstance().gameRecord;
                    
                    // 12回戦について表示
                    if (totalView != null)
                    {
                        int			totalCount = record.totalGameCount;
                        int			totalWinCount = record.totalGameWinCount;
                        int			totalLossCount = record.totalGameLossCount;
                        // Draws are the games that are neither wins nor losses: 10 played, 6 won
                        // and 3 lost gives 1 draw.
                        int			totalDrawCount = totalCount - totalWinCount - totalLossCount;
                        
                        // Rates are fractions of 1, so the example above gives 0.6, 0.3 and 0.1. A
                        // zero count gives 0 instead of dividing by zero, and setupWinlossRowView
                        // turns the fractions into whole percentages.
                        float		winRate = totalCount != 0 ? ((float)totalWinCount / (float)totalCount) : 0;
                        float		lossRate = totalCount != 0 ? ((float)totalLossCount / (float)totalCount) : 0;
                        float		drawRate = totalCount != 0 ? ((float)totalDrawCount / (float)totalCount) : 0;
                        
                        int			highScoreValue = record.totalGameHighScore;
                        Date		highScoreDate = record.totalGameHighScoreDate;
                        
                        setupWinlossRowView(totalView, KoikoiApp.getInstance().getApplicationContext().getString(R.string.label_12_games_record), totalCount, totalWinCount, totalLossCount, totalDrawCount, winRate, lossRate, drawRate, highScoreValue, highScoreDate);
                    }
                    
                    // 1回戦について表示
                    if (gameView != null)
                    {
                        int			gameCount = record.gameCount;
                        int			gameWinCount = record.gameWinCount;
                        int			gameLossCount = record.gameLossCount;
                        int			gameDrawCount = gameCount - gameWinCount - gameLossCount;
                        
                        float		winRate = gameCount != 0 ? ((float)gameWinCount / (float)gameCount) : 0;
                        float		lossRate = gameCount != 0 ? ((float)gameLossCount / (float)gameCount) : 0;
                        float		drawRate = gameCount != 0 ? ((float)gameDrawCount / (float)gameCount) : 0;
                        
                        // Defaults to 0 with no date. setupWinlossRowView blanks the high-score
                        // fields when the date is null, so an absent gameHighScore shows nothing
                        // there.
                        int			highScoreValue = 0;
                        Date		highScoreDate = null;
                        
                        String		scoreText = null;
                        if (record.gameHighScore != null)
                        {
	                        highScoreValue = record.gameHighScore.scoreSum;
	                        highScoreDate = record.gameHighScoreDate;
                        	// The displayScore() text goes into the separate
                        	// winloss_game_high_score view, outside the shared row fields.
                        	scoreText = record.gameHighScore.displayScore();
                        }
                        
                        setupWinlossRowView(gameView, KoikoiApp.getInstance().getApplicationContext().getString(R.string.label_one_games_record), gameCount, gameWinCount, gameLossCount, gameDrawCount, winRate, lossRate, drawRate, highScoreValue, highScoreDate);
                        
                        TextView gameHighScoreText = (TextView)v.findViewById(R.id.winloss_game_high_score);
                        if (gameHighScoreText != null)
                        {
                        	// Set to an empty string when there is no single-game high score.
                        	gameHighScoreText.setText(scoreText != null ? scoreText : "");
                        }
                    }
                }
            }
            else { // [総合得点][得点]
                v = inflater.inflate(R.layout.record_list_view, null);
                if (v != null)
                {
                    ArrayList<GameTotalScore>	totalScoreList = null;
                    ArrayList<GameScore>		scoreList = null;
                    
                    TextView fragmentText = (TextView)v.findViewById(R.id.title);
                    if (fragmentText != null)
                    {
                    	fragmentText.setText(args.getString("name"));
                    }
                    
                    ListView recordListView = (ListView)v.findViewById(R.id.listview);
                    if (recordListView != null)
                    {
                        if (index == 1)
                        {
                            GameRecord	record = GameController.getInstance().getGameRecord();
                            // A null record leaves the list null, and the adapter then reports
                            // zero rows.
                            totalScoreList = (record != null) ? record.totalHighScoreList() : null;
                            
                            // The same static adapter is attached each time this tab's view is
                            // rebuilt. notifyDataSetChanged makes the ListView query getCount and
                            // getView again for the new list.
                            recordListView.setAdapter(sTotalScoreRecordAdapter);

                            sTotalScoreRecordAdapter.setDataList(totalScoreList);
                            sTotalScoreRecordAdapter.notifyDataSetChanged();
                        }
                        else if (index == 2)
                        {
                            GameRecord	record = GameController.getInstance().getGameRecord();
                            // Follows the same steps as the total-score tab, but with the other
                            // adapter. getView tells the two element types apart row by row.
                            scoreList = (record != null) ? record.gameHighScoreList() : null;
                            
                            recordListView.setAdapter(sGameScoreRecordAdapter);

                            sGameScoreRecordAdapter.setDataList(scoreList);
                            sGameScoreRecordAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            
            return v;
        }

        // [勝敗]の行レイアウトの子供書き込み
        private  void setupWinlossRowView(View v, String title, int playCount, int winCount, int lossCount, int drawCount, float winRate, float lossRate, float drawRate, int highScoreValue, Date highScoreDate)
        {
            // Every id looked up below must exist inside the given row, because the setText calls
            // use the results with no null checks. Both the total row and the game row must
            // therefore contain all seven TextViews.
            String	score_unit = KoikoiApp.getInstance().getApplicationContext().getString(R.string.label_KOIKOI_SCORE_UNIT);
            
            TextView titleText = (TextView)v.findViewById(R.id.title);
            TextView playCountText = (TextView)v.findViewById(R.id.play_count);
            TextView winCountText = (TextView)v.findViewById(R.id.win_count);
            TextView lossCountText = (TextView)v.findViewById(R.id.loss_count);
            TextView drawCountText = (TextView)v.findViewById(R.id.draw_count);
            TextView highScoreText = (TextView)v.findViewById(R.id.high_score);
            TextView highScoreDateText = (TextView)v.findViewById(R.id.high_score_date);

            titleText.setText(title);
            playCountText.setText("" + playCount);
            
            // Percentages are truncated, not rounded, and padded to a width of 3: 2 wins out of 3
            // gives 0.666… → 66 → "2 ( 66%)". Because of the truncation, three thirds show as 33,
            // 33 and 33, which add up to 99.
            winCountText.setText("" + winCount + " (" + String.format("%3d", (int)(winRate * 100)) + "%)");
            lossCountText.setText("" + lossCount + " (" + String.format("%3d", (int)(lossRate * 100)) + "%)");
            drawCountText.setText("" + drawCount + " (" + String.format("%3d", (int)(drawRate * 100)) + "%)");
            // The date alone decides whether a high score is shown. With no date both fields are
            // blanked, whatever the value is.
            if (highScoreDate != null)
            {
            	highScoreText.setText(highScoreValue + " " + score_unit);
            	// Formatted in the device's default locale and time zone.
            	highScoreDateText.setText(highScoreDate.toLocaleString());
            }
            else
            {
            	highScoreText.setText("");
            	highScoreDateText.setText("");
            }
        }
    }

	//
	// 記録リスト
	//
	public class ScoreRecordAdapter extends BaseAdapter
	{
		private Context						context;
		/**
		 * Keeps exactly the reference given to setDataList. Changes to that list appear in the
		 * rows after the next notifyDataSetChanged.
		 */
		private ArrayList<?>				dataList; // [GameTotalScore] or [GameScore]
	
		// 記録リストの初期化
		public ScoreRecordAdapter(Context context)
		{
			this.context = context;
			dataList = null;
		}
	
		// 記録リスト設定
		public void setDataList(ArrayList<?> dataList)
		{
			// Does not notify the ListView, so callers must call notifyDataSetChanged afterwards,
			// as RecordFragment does.
			this.dataList = dataList;
		}
	
		//
		// ListViewのレイアウト再設定:レイアウトとデータの割り当て
		//
		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			// The ListView may hand back a recycled row, so each row must have its fields
			// rewritten. The empty branch and each typed branch below write all five TextViews.
			View view = convertView;
			if (view == null)
			{
				// getLayoutInflater() and getString() here belong to the enclosing
				// KoikoiRecordActivity, reached through this inner class's outer instance.
				view = getLayoutInflater().inflate(R.layout.record_list_row_view, null);
			}
	
			if (view != null)
			{
		        String	score_unit = getString(R.string.label_KOIKOI_SCORE_UNIT);

		        TextView indexText = (TextView)view.findViewById(R.id.number);
				TextView nameText = (TextView)view.findViewById(R.id.name);
				TextView scoreNameText = (TextView)view.findViewById(R.id.score_name);
				TextView scoreText = (TextView)view.findViewById(R.id.score);
				TextView dateText = (TextView)view.findViewById(R.id.date);
				
				// No list, or a position outside it, gives a blank row instead of an exception.
				if (dataList == null || pos < 0 || pos >= dataList.size())
				{
					indexText.setText("");
					nameText.setText("");
					scoreNameText.setText("");
					scoreText.setText("");
					dateText.setText("");
				}
				else
				{
					Object o = dataList.get(pos);
					// Rows are numbered from 1, so position 0 shows "1".
					indexText.setText("" + (pos + 1));
					
					// The row kind is chosen for each element with instanceof, so one adapter
					// class serves both lists.
					if (o instanceof GameTotalScore) // [総合得点]
					{
						GameTotalScore totalScore = (GameTotalScore)o;

						if (totalScore.winnerName() != null) { nameText.setText(totalScore.winnerName()); } else { nameText.setText(""); }

						dateText.setText(totalScore.date().toLocaleString());
						// The value and the unit are joined with no space, unlike the summary
						// rows, which put a space between them.
						scoreText.setText("" + (totalScore.winnerTotalScoreSum() + score_unit));
						scoreNameText.setText(context.getString(R.string.label_total_score));
					}
					else if (o instanceof GameScore) // [得点]
					{
						GameScore score = (GameScore)o;
						if (score.playerName != null) { nameText.setText(score.playerName); } else { nameText.setText(""); }

						dateText.setText(score.date.toLocaleString());
						scoreText.setText("" + (score.scoreSum + score_unit));
						scoreNameText.setText(context.getString(R.string.label_score));
					}
				}
			}
			
			return view;
		}
	
		@Override
		// 表示データ個数取得
        public int getCount()
		{
			synchronized(this)
			{
				// Zero when no list is set, which the ListView treats as an empty list.
				return (dataList != null) ? dataList.size() : 0;
			}
		}
	
		@Override
		public Object getItem(int pos)
		{
			synchronized(this)
			{
				// With a list set, an out-of-range pos goes straight to ArrayList.get, which
				// throws IndexOutOfBoundsException.
				return (dataList != null) ? dataList.get(pos) : null;
			}
		}
	
		@Override
        public long getItemId(int pos)
		{
			// The position doubles as the id, so ids change when the list order changes.
			return pos;
		}
	}
}

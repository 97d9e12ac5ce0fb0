/*
 * A timed arithmetic quiz screen. On its first resume, or when hasLeftActivity is set, it clears
 * its state, loads 240 questions from a question bank file chosen by
 * KsQuestionBankActivity.degreeOfDiffcult, and starts a thread that posts a tick to the handler
 * every second. The handler counts down from MAX_TIME only while isReady is set. When the count
 * reaches zero it uploads the number of solved questions with CommitMyResult. Answers typed on the
 * in-page keypad are checked by tokenizing the raw question into questioncConstitute, then either
 * evaluating it or solving for the "?" operand. Setting isFinished ends the clock thread's loop.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.KsSaveScoreRet;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KsGamePlayingActivity extends BaseActivity2 {

	/**
	 * Characters that split a question into tokens in ParselQuestionToList; "?" is not among them,
	 * so it stays an operand token.
	 */
	private final String operators = "+-*/=";
	/**
	 * Parallel to nums: the key at index i appends nums[i], so num_dot at index 10 appends ".".
	 */
	private final int[] numResIds = new int[] { R.id.num_0, R.id.num_1,
			R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6,
			R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_dot };
	private final String[] nums = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "." };

	/**
	 * Score sent by CommitMyResult, copied from questionIndex when time runs out.
	 */
	private int passNum = 0;

	private CustomDialog leaveDialog;

	private ImageView ivCommit;
	private TextView tvQuestionNum;
	private TextView tvTime;
	private ImageView ivTimeProgress;
	private TextView tvQuestion;
	private TextView tvAnswer;
	private ImageView ivRightOrWrong;
	private ImageView ivReplay;
	private ImageView ivClean;
	private ImageView ivCancle;
	private View vKeyboard;

	private static final int MSG_TIME_ADD = 17;
	private static final int MSG_RESET_ANSWER_STATE = 34;
	private static final int MAX_TIME = 120; // 秒

	private int time = 0;
	/**
	 * Index into questionList of the shown question; it only advances on a correct answer, so it
	 * also counts solved questions.
	 */
	private int questionIndex = 0;
	/**
	 * Full width in pixels of the time bar, which shrinks in proportion to the remaining time.
	 */
	private int maxLengthOfProgress = 0;
	private List<Question> questionList = new ArrayList<Question>();
	/**
	 * Token list shared by ParselQuestionToList, calcStepOne, calcStepTwo and checkAnswer; it is
	 * rebuilt for each check.
	 */
	private List<String> questioncConstitute = new ArrayList<String>();

	/**
	 * Ticks are ignored until startGame sets this, so the countdown begins only after the
	 * questions have loaded.
	 */
	private boolean isReady = false;
	/**
	 * Keeps the clock thread looping while false; it is set once the user leaves or the score is
	 * accepted.
	 */
	private boolean isFinished = false;
	private boolean hasLeftActivity = false;
	private boolean isOnCreate = false;

	private AsyncTask<?, ?, ?> loadQuestionTask;
	private AsyncTask<?, ?, ?> uploadResultTask;

	/**
	 * Runs on the main thread and receives the clock thread's ticks plus the delayed clearing of
	 * the right/wrong mark.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_TIME_ADD:
				if (isReady) {
					// resetStateAndView clears isReady, so later ticks do nothing while the upload
					// runs.
					if (time == MAX_TIME) { // 时间到提交
						passNum = questionIndex;
						resetStateAndView();
						uploadResultTask = new CommitMyResult().execute();
					} else {
						time++;
						tvTime.setText("" + (MAX_TIME - time));
						// The bar width scales with remaining time; for example, with a full width
						// of 810 and time 30, it is 810*90/120 = 607.
						ivTimeProgress.getLayoutParams().width = (int) (maxLengthOfProgress
								* (MAX_TIME - time) * 1.0 / MAX_TIME);
						ivTimeProgress.setLayoutParams(ivTimeProgress
								.getLayoutParams());
					}
				}

				break;
			// Sent one second after a correct answer so that the tick mark disappears.
			case MSG_RESET_ANSWER_STATE:
				ivRightOrWrong.setBackgroundResource(0);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void setMainView() {
		setContentView(R.layout.ks_play_game_page);
	}

	@Override
	protected void initParmas() {
		isOnCreate = true;

		// Screen width minus 90dp converted to pixels; for example, at 1080px and density 3 this
		// gives 1080 - 270 = 810.
		maxLengthOfProgress = (int) (getResources().getDisplayMetrics().widthPixels - 90
				* getResources().getDisplayMetrics().density);
	}

	/**
	 * Fills questionList by reading short chunks at random offsets of the bank file, then starts
	 * the game on success.
	 */
	private class GetQuestions extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在加载题库，等等吧...");
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		};

		@Override
		protected Boolean doInBackground(Void... arg) {
			RandomAccessFile raf = null;
			Boolean result = true;
			try {
				raf = new RandomAccessFile(getFilesDir().toString() + "/"
						+ KsQuestionBankActivity.degreeOfDiffcult, "r");
				long fileLength = raf.length();

				Random random = new Random(System.currentTimeMillis());

				byte[] buffer = new byte[30];
				int byteread;

				// i is decremented on every rejected offset, so the loop ends only after 240
				// questions have been added, or when an exception aborts the load.
				for (int i = 0; i < 240; i++) {

					// The remainder lies in (-fileLength, fileLength), and negating it gives a
					// valid offset; for example, -357 with length 1000 becomes 357. An empty file
					// makes % throw ArithmeticException, which the catch reports as a failed load.
					long randomPosition = random.nextLong() % fileLength;
					if (randomPosition < 0) {
						randomPosition = -randomPosition;
					}

					// Skips an offset that was already sampled, without counting it as a pass.
					if (checkPositon(randomPosition)) {

						i--;
						continue;
					}

					raf.seek(randomPosition);
					byteread = raf.read(buffer);

					// A 30-byte window starting mid-record is decoded; parseQuestion takes the
					// field between its first two commas.
					if (!parseQuestion(randomPosition, new String(buffer, 0,
							byteread))) {
						i--;
					}
				}

			} catch (Exception e) {
				result = false;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						result = false;
					}
				}
			}

			return result;
		};

		/**
		 * Returns true if some loaded question was read from exactly this seek offset.
		 */
		private boolean checkPositon(long pos) {
			for (Question q : questionList) {
				if (q.startPostion == pos) {
					return true;
				}
			}

			return false;
		}

		/**
		 * The question is the text between the first and second comma of src. Its key is the seek
		 * offset plus the index of the first comma, so different offsets landing on the same field
		 * are rejected as duplicates. If no second comma fits in the window, it returns false and
		 * the caller retries.
		 */
		private boolean parseQuestion(long startPostion, String src) {
			boolean result = false;
			int firstDotPosition = src.indexOf(',');
			if (firstDotPosition != -1) {
				int secondDotPosition = src.indexOf(',',
						firstDotPosition + 1);
				if (secondDotPosition != -1) {

					// 已经有了就不用添加了
					for (Question q : questionList) {
						if (q.position == startPostion + firstDotPosition) {
							return result;
						}
					}

					String question = src.substring(firstDotPosition + 1,
							secondDotPosition);
					questionList.add(new Question(startPostion, startPostion
							+ firstDotPosition, question,
							formatTheQuestion(question)));
					result = true;
				}
			}

			return result;
		}

		/**
		 * Builds the display form: whitespace is removed and / and * become ÷ and ×. checkAnswer
		 * uses the raw form.
		 */
		private String formatTheQuestion(String ori) {
			StringBuffer resultQuetion = new StringBuffer();
			for (int i = 0; i < ori.length(); i++) {
				if (!Character.isWhitespace(ori.charAt(i))) {
					if (ori.charAt(i) == '/') {
						resultQuetion.append('÷');
					} else if (ori.charAt(i) == '*') {
						resultQuetion.append('×');
					} else {
						resultQuetion.append(ori.charAt(i));
					}
				}
			}

			return resultQuetion.toString();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// startGame reads questionList.get(0), so it is only reached on success.
			if (result) {
				AlertUtil.showText(context, "加载完成，快开始答题吧");
				startGame();
			} else {
				AlertUtil.showText(context, "非常抱歉，题库加载失败");
			}
		};
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.class_rank).setOnClickListener(this);
		findViewById(R.id.del).setOnClickListener(this);

		tvAnswer.setOnClickListener(this);
		ivReplay.setOnClickListener(this);
		ivCommit.setOnClickListener(this);
		ivClean.setOnClickListener(this);
		ivCancle.setOnClickListener(this);

		setClickForNums();

		// 显示清空
		tvAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 0) {
					ivClean.setVisibility(View.VISIBLE);
				} else {
					ivClean.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClickForNums() {
		for (int i = 0; i < numResIds.length; i++) {
			findViewById(numResIds[i]).setOnClickListener(this);
		}
	}

	@Override
	protected void initView() {

		leaveDialog = new CustomDialog(context);
		leaveDialog.setCustomTitle("提示").setMessage("您的成绩尚未提交，确认离开吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isFinished = true;
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		ivCommit = (ImageView) findViewById(R.id.confirm);
		tvQuestionNum = (TextView) findViewById(R.id.question_num);
		tvTime = (TextView) findViewById(R.id.time);
		ivTimeProgress = (ImageView) findViewById(R.id.time_progress);
		tvQuestion = (TextView) findViewById(R.id.question);
		tvAnswer = (TextView) findViewById(R.id.answer);
		ivRightOrWrong = (ImageView) findViewById(R.id.right_or_wrong);
		ivReplay = (ImageView) findViewById(R.id.re_play);
		vKeyboard = findViewById(R.id.rl_keyboard);
		ivClean = (ImageView) findViewById(R.id.clean_out);
		ivCancle = (ImageView) findViewById(R.id.cancle);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back:
			// 退出页面
			if (!leaveDialog.isShowing()) {
				leaveDialog.show();
			}

			break;
		case R.id.class_rank:
			// Once the score has been accepted, the rank button does nothing here.
			if (!isFinished) {
				new CustomDialog(context).setCustomTitle("提示")
						.setMessage("您的成绩尚未提交，确认离开吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isFinished = true;
								// Makes onResume reload and restart the clock if this activity is
								// shown again.
								hasLeftActivity = true;
								dialog.dismiss();
								// 跳到排名
								startActivity(new Intent(context,
										KsRankActivity.class));
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}

			break;
		case R.id.re_play:
			new CustomDialog(context).setCustomTitle("提示").setMessage("确定重新开始吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing first empties questionList, so the new load does not treat
							// the old questions as duplicates, and it stops the countdown until
							// startGame runs.
							resetStateAndView();
							// 加载题库
							if (loadQuestionTask != null) {
								if (loadQuestionTask.getStatus() != AsyncTask.Status.FINISHED) {
									loadQuestionTask.cancel(true);
								}
							}
							loadQuestionTask = new GetQuestions().execute();

							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

			break;

		case R.id.answer:

			vKeyboard.setVisibility(View.VISIBLE);

			break;
		case R.id.clean_out: // 清空答案
			tvAnswer.setText("");
			break;
		case R.id.del:

			// Removes the last character; an empty answer is left unchanged.
			if (tvAnswer.getText().length() >= 1) {

				tvAnswer.setText(tvAnswer.getText().subSequence(0,
						tvAnswer.getText().length() - 1));
			}

			break;
		case R.id.confirm: // 判断对错

			if (questionList.size() == 0) {
				AlertUtil.showText(context, "还没有加载题库哦，点击重新开始吧");
				break;
			}

			// On a correct answer the mark is shown, its clearing is scheduled after one second,
			// and the next question is displayed.
			if (checkAnswer()) {
				ivRightOrWrong.setBackgroundResource(R.drawable.ks_right);
				handler.sendEmptyMessageDelayed(MSG_RESET_ANSWER_STATE, 1000);
				// 转入下一题
				nextQuestion();
			} else {
				ivRightOrWrong.setBackgroundResource(R.drawable.ks_wrong);
				AlertUtil.showText(context, "您的答案好像不对喔，再想想吧！");
			}

			break;
		case R.id.cancle:
			vKeyboard.setVisibility(View.INVISIBLE);
			break;

		default:

			// Any other clicked view is matched against the keypad ids; an unmatched id changes
			// nothing.
			for (int i = 0; i < numResIds.length; i++) {
				if (view.getId() == numResIds[i]) {
					tvAnswer.append(nums[i] + "");
				}
			}

			break;
		}

	}

	/**
	 * Advances the index and shows the next question, with the counter displayed 1-based.
	 */
	private void nextQuestion() {

		questionIndex++;
		tvQuestionNum.setText("" + (questionIndex + 1));
		tvAnswer.setText("");

		tvQuestion.setText(questionList.get(questionIndex).formatQuestion);

	}

	/**
	 * Returns true when the typed number is within 0.0001 of the value computed from the raw
	 * question. An unparsable answer shows a message and returns false. A question containing "=?"
	 * is evaluated left to right with × and ÷ first; otherwise it is treated as a op b = c with
	 * one operand "?" and solved for that operand.
	 */
	private boolean checkAnswer() {
		boolean result = false;
		float answer, ret = 0;
		try {
			answer = Float.parseFloat(tvAnswer.getText().toString());
		} catch (NumberFormatException e) {
			AlertUtil.showText(context, "答案格式有误！");
			return result;
		}

		// 去空白
		String question = clearWhite();
		ParselQuestionToList(question);
		try {

			if (question.contains("=?")) { // 顺序计算
				calcStepOne();
				// After both passes only [value, =, ?] remains; for example, [3,+,4,*,2,=,?]
				// becomes [3,+,8.0,=,?], then [11.0,=,?].
				calcStepTwo();
				ret = Float.parseFloat(questioncConstitute.get(0));
			} else { // 求未知数

				float onePart;
				// Token 0 or 2 is the unknown, written as an ASCII or full-width question mark;
				// onePart is the other operand.
				if (questioncConstitute.get(0).endsWith("?")
						|| questioncConstitute.get(0).endsWith("？")) {
					onePart = Float.parseFloat(questioncConstitute.get(2));
				} else {
					onePart = Float.parseFloat(questioncConstitute.get(0));
				}

				// Tokens are [a, op, b, =, c], so index 4 is the result; for example, "?+4=9"
				// gives 9-4 = 5.
				if (questioncConstitute.get(1).endsWith("+")) {
					ret = Float.parseFloat(questioncConstitute.get(4))
							- onePart;

				} else if (questioncConstitute.get(1).endsWith("-")) {
					// As for division the side of ? matters. "?-3=5" gives 5+3 = 8, while
					// "8-?=5" gives 8-5 = 3.
					if (questioncConstitute.get(0).endsWith("?")
							|| questioncConstitute.get(0).endsWith("？")) {
						ret = Float.parseFloat(questioncConstitute.get(4))
								+ onePart;
					} else {
						ret = onePart
								- Float.parseFloat(questioncConstitute.get(4));
					}

				} else if (questioncConstitute.get(1).endsWith("*")) {
					// For multiplication the side does not matter: "3*?=12" gives 12/3 = 4.
					ret = Float.parseFloat(questioncConstitute.get(4))
							/ onePart;

				} else if (questioncConstitute.get(1).endsWith("/")) {
					// "?/4=3" gives 3*4 = 12, while "12/?=4" gives 12/4 = 3.
					if (questioncConstitute.get(0).endsWith("?")
							|| questioncConstitute.get(0).endsWith("？")) {
						ret = Float.parseFloat(questioncConstitute.get(4))
								* onePart;
					} else {

						ret = onePart
								/ Float.parseFloat(questioncConstitute.get(4));
					}

				}
			}

			// Float division by zero gives Infinity or NaN instead of throwing, so such a value
			// never falls inside this window.
			if (answer - ret > -0.0001 && answer - ret < 0.0001) {
				result = true;
			}

		} catch (NumberFormatException e) {
			AlertUtil.showText(context, "试题解析出错了");
		}

		return result;
	}

	/**
	 * Returns the current question's raw text with all whitespace removed.
	 */
	private String clearWhite() {

		String quesiton = questionList.get(questionIndex).quesion;
		StringBuffer resultQuetion = new StringBuffer();
		for (int i = 0; i < quesiton.length(); i++) {
			if (!Character.isWhitespace(quesiton.charAt(i))) {
				resultQuetion.append(quesiton.charAt(i));
			}
		}

		return resultQuetion.toString();
	}

	/**
	 * Every operator pushes the text collected so far, even an empty string, and then the operator
	 * itself. The final operand is pushed when the last character is reached.
	 */
	private void ParselQuestionToList(String question) {

		questioncConstitute.clear();
		StringBuffer part = new StringBuffer();

		for (int i = 0; i < question.length(); i++) {
			if (operators.contains("" + question.charAt(i))) {
				questioncConstitute.add(part.toString());
				questioncConstitute.add("" + question.charAt(i));
				part.setLength(0);
			} else {
				part.append(question.charAt(i));

				if (i == question.length() - 1) {
					questioncConstitute.add(part.toString());
					return;
				}
			}
		}
	}

	/**
	 * Folds each × and ÷ left to right: the left operand is replaced by the result, and the
	 * operator and right operand are removed. For example, [2,*,3,/,4] becomes [6.0,/,4], then
	 * [1.5].
	 */
	private void calcStepOne() throws NumberFormatException {

		for (int i = 0; i < questioncConstitute.size(); i++) {

			if (questioncConstitute.get(i).equals("*")) {
				float ret = Float.parseFloat(questioncConstitute.get(i - 1))
						* Float.parseFloat(questioncConstitute.get(i + 1));
				questioncConstitute.set(i - 1, String.valueOf(ret));
				questioncConstitute.remove(i);
				questioncConstitute.remove(i);
				// Index i now holds the token after the removed operand, so i is stepped back to
				// recheck it after the loop increment.
				i--;
			} else if (questioncConstitute.get(i).equals("/")) {
				float ret = Float.parseFloat(questioncConstitute.get(i - 1))
						/ Float.parseFloat(questioncConstitute.get(i + 1));
				questioncConstitute.set(i - 1, String.valueOf(ret));
				questioncConstitute.remove(i);
				questioncConstitute.remove(i);
				i--;
			}
		}
	}

	/**
	 * Folds + and - left to right in the same way, giving left-associative results; for example,
	 * [8,-,3,+,1] becomes [5.0,+,1], then [6.0].
	 */
	private void calcStepTwo() throws NumberFormatException {

		for (int i = 0; i < questioncConstitute.size(); i++) {

			if (questioncConstitute.get(i).equals("+")) {
				float ret = Float.parseFloat(questioncConstitute.get(i - 1))
						+ Float.parseFloat(questioncConstitute.get(i + 1));
				questioncConstitute.set(i - 1, String.valueOf(ret));
				questioncConstitute.remove(i);
				questioncConstitute.remove(i);
				i--;
			} else if (questioncConstitute.get(i).equals("-")) {
				float ret = Float.parseFloat(questioncConstitute.get(i - 1))
						- Float.parseFloat(questioncConstitute.get(i + 1));
				questioncConstitute.set(i - 1, String.valueOf(ret));
				questioncConstitute.remove(i);
				questioncConstitute.remove(i);
				i--;
			}
		}
	}

	/**
	 * Stops the countdown and drops the loaded questions, so startGame must follow a new load
	 * before confirm can check answers.
	 */
	private void resetStateAndView() {

		isReady = false;
		questionList.clear();
		questionIndex = 0;
		time = 0;

		tvQuestionNum.setText("0");
		tvTime.setText("" + MAX_TIME);
		ivTimeProgress.getLayoutParams().width = maxLengthOfProgress;
		ivTimeProgress.setLayoutParams(ivTimeProgress.getLayoutParams());

		tvQuestion.setText("");
		tvAnswer.setText("");

		ivRightOrWrong.setBackgroundResource(0);
	}

	/**
	 * Shows the question at questionIndex and opens the keypad; setting isReady is what lets ticks
	 * start counting.
	 */
	private void startGame() {
		tvQuestionNum.setText("" + (questionIndex + 1));
		tvQuestion.setText(questionList.get(questionIndex).formatQuestion);

		vKeyboard.setVisibility(View.VISIBLE);

		isReady = true;

	}

	/**
	 * Uploads passNum for the user's selected class and the current difficulty. On result 1 it
	 * opens the result screen; otherwise it reports the failure.
	 */
	private class CommitMyResult extends
			AsyncTask<Void, Void, KsSaveScoreRet> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在上传本次答题结果,请稍等...");
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		};

		@Override
		protected KsSaveScoreRet doInBackground(Void... params) {

			KsSaveScoreRet ret = null;
			try {
				// A ClientException is swallowed and leaves ret null, which onPostExecute reports
				// as a network error.
				ret = getApi().saveScoreKs(
						context,
						ChmobileApplication.mUser.clazz.get(
								HomeTabActivity.classIndex).id,
						KsQuestionBankActivity.degreeOfDiffcult, passNum);

			} catch (ClientException e) {
			}

			return ret;
		}

		@Override
		protected void onPostExecute(KsSaveScoreRet result) {
			super.onPostExecute(result);

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// The game state is cleared whatever the outcome, so a failed upload cannot be resent
			// from this round.
			resetStateAndView();

			if (result != null) {
				if (result.result == 1) {
					AlertUtil.showText(context, "提交成功！");
					// 提交成功，跳到结算页面
					isFinished = true;
					hasLeftActivity = true;
					startActivity(new Intent(context, KsGameResultActivity.class)
							.putExtra("my_score", result.data));
					finish();

				} else {
					AlertUtil.showText(context,
							"提交失败 " + (result.desc == null ? "" : result.desc));
				}
			} else {
				AlertUtil.showText(context, "网络连接出错");
			}
		}

	}

	/**
	 * One loaded question: the seek offset it was read from, its comma-based key used for
	 * duplicate checks, the raw text used for checking, and the display text.
	 */
	private class Question {
		public long startPostion;
		public long position;
		public String quesion;
		public String formatQuestion;

		public Question(long startPostion, long position, String q,
				String formatQuestion) {
			this.startPostion = startPostion;
			this.position = position;
			this.quesion = q;
			this.formatQuestion = formatQuestion;
		}
	}

	/**
	 * While unfinished, the back key opens the leave dialog and is consumed; otherwise it gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出页面
			if (!isFinished) {
				if (!leaveDialog.isShowing()) {
					leaveDialog.show();

					ret = true;
				}
			}

		}

		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onResume() {
		// Reloads and starts a new clock thread only on the first resume after creation or when
		// hasLeftActivity is set, so an ordinary return to the page keeps the running game.
		super.onResume();

		// 创建线程
		if (hasLeftActivity || isOnCreate) {

			isOnCreate = false;
			hasLeftActivity = false;
			isFinished = false;
			resetStateAndView();
			// Loaded after the reset, which clears questionList: loading from getData raced with it.
			loadQuestionTask = new GetQuestions().execute();
			// Posts one tick about every second until isFinished becomes true; an interrupted
			// sleep still posts its tick.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!isFinished) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						handler.sendEmptyMessage(MSG_TIME_ADD);
					}
				}
			}).start();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Tasks still running are cancelled when the page is no longer visible; onRestart starts
		// them again.
		CleanUtil.cancelTask(loadQuestionTask);
		CleanUtil.cancelTask(uploadResultTask);

	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a task that exists and reports isCancelled is restarted, as a new instance, since
		// an AsyncTask can execute once.
		if (loadQuestionTask != null && loadQuestionTask.isCancelled()) {
			loadQuestionTask = new GetQuestions().execute();
		}
		if (uploadResultTask != null && uploadResultTask.isCancelled()) {
			uploadResultTask = new CommitMyResult().execute();
		}
	}

	@Override
	protected void onDestroy() {

		// Ends the clock thread started in onResume.
		isFinished = true;
		CleanUtil.cancelTask(loadQuestionTask);
		super.onDestroy();
	}

}

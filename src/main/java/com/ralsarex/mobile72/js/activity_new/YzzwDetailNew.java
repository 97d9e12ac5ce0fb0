/*
 * Shows one article's detail screen and lets the user vote on it or open its comments and its
 * author's space. onCreate reads an "id" extra. If the id is present, a DetailTask fetches the
 * article in the background; if not, a serialized article from the intent is used directly. Both
 * paths end in updateView, which fills the widgets. The shared articleDetail field is read and
 * replaced by the click handlers and by the comment screen's result, so avatar and comment clicks
 * do nothing until it is set. A successful vote starts a thread that posts alpha steps to a
 * Handler to fade a "+1" image in and out.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.ArticleDetail;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;

public class YzzwDetailNew extends BaseActivity implements View.OnClickListener {

	private Context context;
	/**
	 * Holds -1 when no "id" extra was passed; getData then takes the id from the serialized
	 * article instead.
	 */
	private long writingId;
	private ArticleDetail articleDetail;
	/**
	 * One dialog is shared by both tasks, and each checks isShowing so it is never shown twice or
	 * dismissed when already hidden.
	 */
	protected ProgressDialog mProgressDialog;

	/**
	 * onActivityResult matches this request code to recognise the comment screen's reply.
	 */
	private static final int REQUEST_GET_NEW_ARTICLE = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yzzw_detail_layout_v2);
		context = this;
		// Order matters: initalView must create the dialog before getData can start DetailTask,
		// whose onPreExecute shows it.
		writingId = getIntent().getLongExtra("id", -1);
		initalView();
		setView();
		getData();
	}

	/**
	 * The "+1" image starts fully transparent but visible, so only the handler's alpha changes
	 * reveal it.
	 */
	private void setView() {
		findViewById(R.id.vote).setOnClickListener(this);
		findViewById(R.id.comments).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.avatar_cover).setOnClickListener(this);
		((ImageView)findViewById(R.id.add_one)).setAlpha(0);
		((ImageView)findViewById(R.id.add_one)).setVisibility(View.VISIBLE);
	}

	private void initalView() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * The avatar URL is built from the server base and the author id, so user 42 gives URL_SERVER
	 * + "/avatar/42/big". The vote label sums web and message votes, so 3 and 2 show 5.
	 */
	private void updateView() {
		((TextView) findViewById(R.id.title)).setText(articleDetail.title);
		String avatarUrl = Server.URL_SERVER + "/avatar/"
				+ articleDetail.author.create_userid + "/big";
		ImageDownloader.getinstace(context).download(avatarUrl,
				((ImageView) findViewById(R.id.avatar)));
		((TextView) findViewById(R.id.name))
				.setText(articleDetail.author.author_name);
		((TextView) findViewById(R.id.school_and_grade))
				.setText(articleDetail.author.school_name + " "
						+ articleDetail.author.grade_name);
		((TextView) findViewById(R.id.time))
				.setText(" "+articleDetail.create_time);
		((TextView) findViewById(R.id.vote_num))
				.setText((articleDetail.web_vote_count+articleDetail.message_vote_count)+"票");
		((TextView) findViewById(R.id.content)).setText(Html.fromHtml(articleDetail.content));
		((TextView) findViewById(R.id.comments)).setText("评论("+articleDetail.comment_count+")");
	}

	private void getData() {
		if (writingId == -1) {
			articleDetail = (ArticleDetail) getIntent().getSerializableExtra(
					"article");
			writingId = articleDetail.id;
			updateView();
		} else {
			new DetailTask().execute();
		}
	}

	private class DetailTask extends AsyncTask<Void, Void, ArticleDetail> {

		@Override
		protected ArticleDetail doInBackground(Void... params) {
			ArticleDetail articleDetail = null;
			// ClientException is swallowed so that a null return signals failure; onPostExecute
			// turns that null into an error message.
			try {
				articleDetail = getApi().getArticleDetail(context, writingId);
			} catch (ClientException e) {
			}
			return articleDetail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("在正加载...");
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(ArticleDetail result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				articleDetail = result;
				updateView();
			} else {
				AlertUtil.showText(context, "请求失败，网络连接出错");
			}
		}

	}

	private class VoteTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在提交...");
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				result = getApi().voteArticle(context, writingId);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				// Result code 1 is success and -7 gets the daily-limit message; any other code
				// gets a generic failure, and null means the request itself failed.
				if (result.resultcode == 1) {
					AlertUtil.showText(context, "投票成功");
					// The fade runs on its own thread because it sleeps between steps; the widget
					// itself changes only through the handler.
					new Thread(fadeInAndOutTask).start();
				} else if (result.resultcode == -7) {
					AlertUtil.showText(context, "今天对此作品投票已达三次,明天再来哦");
				} else {
					AlertUtil.showText(context, "投票失败，请重试");
				}
			} else {
				AlertUtil.showText(context, "投票失败，网络连接出错");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.vote:
			new VoteTask().execute();
			break;
		case R.id.avatar_cover:
			// The avatar and comment clicks return early until articleDetail has been loaded.
			if (articleDetail == null) {
				return;
			}
			UserSpaceActivity.start(context, articleDetail.author.create_userid,
					articleDetail.author.author_name, 1);
			break;
		case R.id.comments:
			if (articleDetail == null) {
				return;
			}
			startActivityForResult(new Intent(this, YzzwCommentActivity.class)
			.putExtra("article_detail", articleDetail),
			REQUEST_GET_NEW_ARTICLE);
			break;
		default:
			break;
		}
	}

	private static final int MESSAGE_CHANGE_IMAGE = 13;
	/**
	 * The handler turns each step number in arg1 into an alpha of 15 * arg1, so steps 0 to 16 give
	 * alpha 0 to 240.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MESSAGE_CHANGE_IMAGE) {
                ((ImageView)findViewById(R.id.add_one)).setAlpha(15*msg.arg1);
			}
			super.handleMessage(msg);
		}
	};
	
	// Fades the "+1" image in and then out again after a successful vote
	private Runnable fadeInAndOutTask = new Runnable() {
		public void run() {
			int i = 0;
            // The first loop sends steps 0 to 16, 70 ms apart, a fade-in of about 1.2 s. The
            // second loop counts 16 back down to 0 to fade out, so 34 messages are sent in all.
            while (i<17) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_CHANGE_IMAGE;
				msg.arg1 = i;
				handler.sendMessage(msg);
				try {
					Thread.sleep(70);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
			}
            i = 16;
            while (i>-1) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_CHANGE_IMAGE;
				msg.arg1 = i;
				handler.sendMessage(msg);
				try {
					Thread.sleep(70);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i--;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The article is replaced only when the comment screen returns OK with a non-null article,
		// and then only the comment-count label is refreshed.
		if (requestCode == REQUEST_GET_NEW_ARTICLE
				&& resultCode == Activity.RESULT_OK) {
			ArticleDetail tmp = (ArticleDetail) data
					.getSerializableExtra("article");
			if (tmp != null) {
				articleDetail = tmp;
				((TextView) findViewById(R.id.comments)).setText("评论("+articleDetail.comment_count+")");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

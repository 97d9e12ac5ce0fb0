/*
 * Renders one chat row as an incoming or outgoing text, image or voice bubble and reacts to taps
 * on its parts. onFinishInflate looks up the child views and attaches listeners, sendParam stores
 * the hosting screen and contact id those listeners need, and bindView fills the row from one
 * message in a list. bindView works out the body, type and time, and it compares the sender with
 * the current user to choose a side. It then calls one of six mode methods that set the visibility
 * of every part. splitUrl and splitVoice leave bigphotoPath and filePath in fields, which the
 * image click and the voice touch read later.
 */
package com.ralsarex.mobile72.js.im.app;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.ChatOnetoOneActivity;
import com.ralsarex.mobile72.js.activity_new.ContacksUserInfoActivity;
import com.ralsarex.mobile72.js.activity_new.MyUserInfoActivity;
import com.ralsarex.mobile72.js.activity_new.V2BigPhotoActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.V2ChatMessage;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.DownFile;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.Server;

import java.io.File;
import java.util.List;

/**
 * V2IM的聊天列表项
 * 
 */
public class V2MessageView extends LinearLayout {

	private static final String[] CONTACT_PROJECTION = { "profile_url", "name" };
	private String body;
	private String sendTime;
	private int sendType;
	private TextView mNameText;
	private TextView mMessageText;
	private TextView mMessageVio;
	private TextView mRightTimeVio;
	private TextView mLeftTimeVio;
	private ImageView mMessagePic;
	private TextView mDateText;
	private ImageView mLeftImageView;
	private ImageView mRightImageView;
	private LinearLayout mConentLayout;
	private LinearLayout mContentWraper;
	private LinearLayout voicelt;
	private String bigphotoPath;
	private String smallphotoPath;
	private String voice_time;
	private String voicePath;
	private String filePath;
	private String voiceLength;
	private long contackerId;
	private long userId;
	Mobile72Client mobile72Client;
	/**
	 * One player per row, reused for every press on the voice bubble; playMusic resets it before
	 * each new clip.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	V2Message newmessage;
	private List<V2ChatMessage> chatMessagelist;
	private String messageType;
	private ChatOnetoOneActivity mScreen;
	private int mType;
	private boolean fromchatview;
	/**
	 * 0 means the current user sent the message and 1 means someone else did; bindView sets it and
	 * the voice touch listener reads it to pick the pressed background.
	 */
	private int inOrOut;
	private View mMessageView;
	ImageDownloader myimageLoader;
	private Activity mActivity;
	private ProgressBar mLeftProgressBar;
	private ProgressBar mRightProgressBar;

	/**
	 * The context is cast to Activity, so inflating this view with a context that is not an
	 * Activity throws ClassCastException.
	 */
	public V2MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (Activity) context;
	}

	/**
	 * Runs once after the layout's children exist, so the view lookups here must happen before
	 * bindView uses any of these fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setFocusable(false);
		setFocusableInTouchMode(false);

		myimageLoader = ImageDownloader.getinstace(mActivity);
		mDateText = (TextView) findViewById(R.id.date_text);
		mMessageView = findViewById(R.id.messageView);

		mNameText = (TextView) findViewById(R.id.username);

		mConentLayout = (LinearLayout) findViewById(R.id.content_layout);

		mContentWraper = (LinearLayout) findViewById(R.id.content_wraper);

		mLeftImageView = (ImageView) findViewById(R.id.leftAvatar);
		mRightImageView = (ImageView) findViewById(R.id.rightAvatar);

		mMessageText = (TextView) findViewById(R.id.message_text);
		mMessagePic = (ImageView) findViewById(R.id.message_picture);

		mMessageVio = (TextView) findViewById(R.id.message_voice);

		mRightTimeVio = (TextView) findViewById(R.id.right_voice_time);
		mLeftTimeVio = (TextView) findViewById(R.id.left_voice_time);

		voicelt = (LinearLayout) findViewById(R.id.ltvoice);
		// On each finger-down, the row switches to the pressed background for its side and plays
		// the clip last downloaded by splitVoice; returning false leaves the event unconsumed.
		voicelt.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (inOrOut == 1) {
						mMessageView.setBackgroundResource(R.drawable.v2_act_chatfrom_sel);
					} else if (inOrOut == 0) {
						mMessageView.setBackgroundResource(R.drawable.v2_act_chatto_sel);
					}
					Log.v("filePath", filePath);
					playMusic(filePath);
				}
				return false;
			}
		});

		mLeftImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mScreen and contackerId come from sendParam, so sendParam must be called before
				// the avatar can open anything.
				ContacksUserInfoActivity.showUserInfo(mScreen, contackerId, true);
			}
		});

		mRightImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUserInfoActivity.showmySelfInfo(mScreen, ChmobileApplication.fetchMyselfId(), true);
			}
		});

		mMessagePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bigphotoPath is the large-image URL that splitUrl built during the last image
				// bind.
				V2BigPhotoActivity.showbigphoto(mScreen, bigphotoPath);
			}
		});

		mLeftProgressBar = (ProgressBar) findViewById(R.id.left_status_progress);

		mRightProgressBar = (ProgressBar) findViewById(R.id.right_status_progress);

	}

	/**
	 * Incoming modes put the avatar on the left, left-align the content and use the "from"
	 * background; each shows only the part its message type needs.
	 */
	private void setModeInText() {
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftProgressBar.setVisibility(View.GONE);
		mMessagePic.setVisibility(View.GONE);
		mMessageVio.setVisibility(View.GONE);
		mMessageText.setVisibility(View.VISIBLE);
		mRightProgressBar.setVisibility(View.INVISIBLE);
		mRightImageView.setVisibility(View.GONE);
		mRightTimeVio.setVisibility(View.GONE);
		mLeftTimeVio.setVisibility(View.GONE);
		mConentLayout.setGravity(Gravity.LEFT);
		mMessageView.setBackgroundResource(R.drawable.v2_chatfrom_bg1);
	}

	private void setModeInImage() {
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftProgressBar.setVisibility(View.GONE);
		mMessagePic.setVisibility(View.VISIBLE);
		mMessageVio.setVisibility(View.GONE);
		mMessageText.setVisibility(View.GONE);
		mRightProgressBar.setVisibility(View.INVISIBLE);
		mRightImageView.setVisibility(View.GONE);
		mLeftTimeVio.setVisibility(View.GONE);
		mConentLayout.setGravity(Gravity.LEFT);
		mMessageView.setBackgroundResource(R.drawable.v2_chatfrom_bg1);
	}

	private void setModeInVoice() {
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftProgressBar.setVisibility(View.GONE);
		mMessagePic.setVisibility(View.GONE);
		mMessageVio.setVisibility(View.VISIBLE);
		mRightTimeVio.setVisibility(View.GONE);
		mLeftTimeVio.setVisibility(View.VISIBLE);
		mMessageText.setVisibility(View.GONE);
		mRightProgressBar.setVisibility(View.INVISIBLE);
		mRightImageView.setVisibility(View.GONE);
		mConentLayout.setGravity(Gravity.LEFT);
		mMessageView.setBackgroundResource(R.drawable.v2_act_chatfrom_sel);
	}

	/**
	 * Outgoing modes put the avatar on the right, right-align the content, use the "to" background
	 * and also hide the sender name.
	 */
	private void setModeOutText() {
		mLeftImageView.setVisibility(View.GONE);
		mLeftProgressBar.setVisibility(View.INVISIBLE);
		mMessagePic.setVisibility(View.GONE);
		mMessageVio.setVisibility(View.GONE);
		mRightTimeVio.setVisibility(View.GONE);
		mMessageText.setVisibility(View.VISIBLE);
		mRightProgressBar.setVisibility(View.GONE);
		mRightImageView.setVisibility(View.VISIBLE);
		mConentLayout.setGravity(Gravity.RIGHT);
		mNameText.setVisibility(View.GONE);
		mMessageView.setBackgroundResource(R.drawable.v2_chatto_bg1);
	}

	private void setModeOutImage() {
		mLeftImageView.setVisibility(View.GONE);
		mLeftProgressBar.setVisibility(View.INVISIBLE);
		mMessagePic.setVisibility(View.VISIBLE);
		mMessageVio.setVisibility(View.GONE);
		mRightTimeVio.setVisibility(View.GONE);
		mMessageText.setVisibility(View.GONE);
		mRightProgressBar.setVisibility(View.GONE);
		mRightImageView.setVisibility(View.VISIBLE);
		mConentLayout.setGravity(Gravity.RIGHT);
		mNameText.setVisibility(View.GONE);
		mMessageView.setBackgroundResource(R.drawable.v2_chatto_bg1);
	}

	private void setModeOutVoice() {
		mLeftImageView.setVisibility(View.GONE);
		mLeftProgressBar.setVisibility(View.INVISIBLE);
		mMessagePic.setVisibility(View.GONE);
		mMessageVio.setVisibility(View.VISIBLE);
		mRightTimeVio.setVisibility(View.VISIBLE);
		mLeftTimeVio.setVisibility(View.GONE);
		mMessageText.setVisibility(View.GONE);
		mRightProgressBar.setVisibility(View.GONE);
		mRightImageView.setVisibility(View.VISIBLE);
		mConentLayout.setGravity(Gravity.RIGHT);
		mNameText.setVisibility(View.GONE);
		mMessageView.setBackgroundResource(R.drawable.v2_act_chatto_sel);
	}

	public void sendParam(ChatOnetoOneActivity screen, long contackerId, long userId, boolean fromWhere) {
		this.mScreen = screen;
		this.contackerId = contackerId;
		this.userId = userId;
	}

	/**
	 * Binds the message at index mPartNum; an index outside the list throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public void bindView(List<V2Message> listmessage, int mType, int mPartNum) {
		this.mType = mType;
		V2Message message = listmessage.get(mPartNum);
		// Outgoing messages carry their text in sendContents, so it is preferred; otherwise the
		// received content is used.
		if (message.sendContents != null) {// 自己发的消息
			body = message.sendContents;
		} else {
			body = message.content;
		}

		body = V2ChatView.getContentWrapper(body).content;

		// A string type, when present, is parsed and wins over the numeric sendType; 1 is text, 2
		// is image and 3 is voice.
		if (message.type != null) {
			sendType = Integer.parseInt(message.type);
		} else {
			sendType = message.sendType;
		}
		// A preformatted sendTime string is used as it is; otherwise the raw sendtime value is
		// formatted.
		if (message.sendTime != null) {
			sendTime = message.sendTime;
		} else {
			sendTime = DateFormatUtil.format2(message.sendtime);
		}

		voice_time = message.voiceLength;
		// Time flag "1" shows the time, "2" hides it and clears the text, and anything else, null
		// included, shows it.
		if (message.getTimeFlag() != null && message.getTimeFlag().equals("1")) {
			mDateText.setVisibility(View.VISIBLE);
			mDateText.setText(sendTime);// 设置时间
		} else if (message.getTimeFlag() != null && message.getTimeFlag().equalsIgnoreCase("2")) {
			mDateText.setVisibility(View.GONE);
			mDateText.setText("");// 设置时间
		} else {
			mDateText.setVisibility(View.VISIBLE);
			mDateText.setText(sendTime);// 默认显示时间
		}

		long messfromId = message.getFromUserid();
		long myselfId = ChmobileApplication.fetchMyselfId();

		// Comparing the sender's id with the current user's id decides the side, for example ids
		// 42 and 42 give inOrOut 0, an outgoing bubble.
		if (myselfId == messfromId) {
			inOrOut = 0;// 本人发的消息
		} else {
			inOrOut = 1;// 别人发的消息
		}

		switch (inOrOut) {
		case 0: {// 本人发的消息

			String myselfphotoUrl = AppUtils.getUserProfileUrl(ChmobileApplication.mUser.id);

			if (message.sendFlag == 0) {
				mLeftProgressBar.setVisibility(View.GONE);
			} else if (message.sendFlag == 1) {
				mLeftProgressBar.setVisibility(View.VISIBLE);
			} else {
				mLeftProgressBar.setVisibility(View.GONE);
			}
			if (myselfphotoUrl != null) {
				try {
					myimageLoader.download(myselfphotoUrl, mRightImageView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A sendType other than 1, 2 or 3 applies no mode, so the row keeps the visibility it
			// had before.
			switch (sendType) {
			case 1:// 发送的是文字消息
				setModeOutText();
				// Face codes in the text are swapped for their images before display.
				SpannableString bodyWithFaces = Face.getinstance().replaceFace(body, getResources());
				mMessageText.setText(bodyWithFaces);

				break;
			case 2:// 发送的是图片消息 格式为小图url#大图url
				setModeOutImage();
				if (body != null) {
					if (body.contains(".jpg")) {
						try {
							splitUrl(body);
							myimageLoader.download(smallphotoPath, mMessagePic);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 3: // 发送的是语音消息 分amr url文件下载
				setModeOutVoice();
				System.out.print(body);
				// splitVoice both records where the clip will be stored and starts its download,
				// so playback depends on this bind.
				splitVoice(body);
				mMessageVio.setText("");
				mMessageVio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v2_chatto_voice_play, 0);

				if (voice_time != null) {
					// For voice_time "5" this shows 5" followed by spaces, so the padding sits
					// between the label and the bubble.
					mRightTimeVio.setText(voice_time + "\"    ");
				}
				break;

			}

			break;

		}
		case 1: {// 别人发的消息

			String contackerphotoUrl = AppUtils.getUserProfileUrl(message.getFromUserid());

			myimageLoader = ImageDownloader.getinstace(mActivity);
			if (contackerphotoUrl != null) {
				try {
					myimageLoader.download(contackerphotoUrl, mLeftImageView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			switch (sendType) {
			case 1:// 发送的是文字消息
				setModeInText();
				SpannableString bodyWithFaces = Face.getinstance().replaceFace(body, getResources());
				mMessageText.setText(bodyWithFaces);

				break;
			case 2:// 发送的是图片消息 格式为小图url#大图url
				setModeInImage();
				if (body != null) {
					if (body.contains(".jpg")) {
						try {
							splitUrl(body);
							myimageLoader.download(smallphotoPath, mMessagePic);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 3: // 发送的是语音消息 分amr url文件下载
				setModeInVoice();
				System.out.print(body);
				splitVoice(body);
				mMessageVio.setText("");
				mMessageVio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v2_chatfrom_voice_play, 0);
				if (voice_time != null) {
					// Here the padding comes first, for example four spaces then 5", because this
					// label sits to the left of the bubble.
					mLeftTimeVio.setText("    " + voice_time + "\"");
				}
				break;
			}

			break;

		}
		}

		// The mode methods change visibility and backgrounds, so the bubble is asked to measure
		// and lay out again.
		mMessageView.requestLayout();
	}

	/**
	 * Shows the left-hand progress bar; uploadEnd hides it again with INVISIBLE, so it keeps its
	 * space in the layout.
	 */
	public void updateProgress() {
		mLeftProgressBar.setVisibility(View.VISIBLE);
	}

	public void uploadEnd() {
		mLeftProgressBar.setVisibility(View.INVISIBLE);
	}

	private void playMusic(String name) {
		try {
			// stop is only valid while the player is playing, so it is guarded; reset then returns
			// the player to idle, where setDataSource is allowed.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();// 重置为初始状态
			mMediaPlayer.setDataSource(name);
			// prepare is synchronous and blocks the calling touch handler until the clip is
			// loaded.
			mMediaPlayer.prepare(); // 缓冲
			mMediaPlayer.start(); // 开始播放
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
		} catch (Exception e) {
			// Any failure, such as a path with no file behind it, is printed and dropped, so the
			// tap plays nothing.
			e.printStackTrace();
		}

	}

	private void splitUrl(String str) {
		String[] parts = str.split("#");
		// Body format is "<small path>#<large path>". Each part is appended to the same host
		// prefix, so both parts must begin with "/". A body without "#" throws
		// ArrayIndexOutOfBoundsException on parts[1], and the callers catch that.
		smallphotoPath = Server.URL_SERVER + parts[0];
		bigphotoPath = Server.URL_SERVER + parts[1];
	}

	private void splitVoice(String str) {
		// Body format is "<amr path>#<length>". A body without "#" leaves voiceLength null. A null
		// body counts as an empty one, so a tap does not play the clip of an earlier bind.
		if (str == null) {
			str = "";
		}
		String[] parts = str.split("#");
		voicePath = Server.URL_SERVER + parts[0];
		voiceLength = parts.length > 1 ? parts[1] : null;
		Log.v("splitVoice", parts[0]);
		// Each bind makes a new file name from the current time, so binding the same voice message
		// again downloads it again under a different name.
		String voiceName = String.valueOf(System.currentTimeMillis()) + ".amr";
		// filePath is the exact file the download writes, and the touch listener later passes it
		// to playMusic.
		filePath = FileUtil.PHOTO + File.separator + voiceName;
		String voice = FileUtil.PHOTO + File.separator;

		if (voicePath != null) {
			// Only paths containing ".amr" are downloaded; for any other body filePath still names
			// a file that is never written.
			if (voicePath.contains(".amr")) {
				try {
					DownFile downFile = new DownFile();
					downFile.downfile(voicePath, voice, voiceName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

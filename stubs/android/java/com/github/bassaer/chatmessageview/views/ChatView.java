// Stand-in for the com.github.bassaer chat message view library, which no registry here serves:
// a small chat view with a scrolling list of left (received), right (sent) and centre (notice)
// bubbles for text, pictures and audio, an input row with send and option buttons, and filter badges.
package com.github.bassaer.chatmessageview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.bassaer.chatmessageview.R;
import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ChatView extends LinearLayout {

    public interface OnBubbleClickListener {
        void onClick(Message message);
    }

    private static final String TAG = "ChatView";
    private static final int RIGHT_COLOR = 0xFF1976D2;
    private static final int RIGHT_TEXT = 0xFFFFFFFF;
    private static final int LEFT_COLOR = 0xFFE0E0E0;
    private static final int LEFT_TEXT = 0xFF212121;
    private static final int CENTER_COLOR = 0xFFEEEEEE;
    private static final int CENTER_TEXT = 0xFF757575;
    private static final String AUDIO_PLAY = "\u25B6 Audio";
    private static final String AUDIO_STOP = "\u25A0 Audio";

    /**
     * The radius and gender badges come from this stub's own layout; the public ChatView offers no
     * such filter badges.
     */
    public final TextView mRadius30;
    public final TextView mRadius50;
    public final TextView mGenderMale;
    public final TextView mGenderFemale;
    public final TextView mGenderForeigner;

    private final ScrollView mScroll;
    private final LinearLayout mList;
    private final EditText mInput;
    private final Button mSendButton;
    private final Button mOptionButton;
    private float mTextSize = 16f;
    private OnBubbleClickListener mBubbleListener;
    private MediaPlayer mPlayer;
    private TextView mPlayingLabel;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_view_stub, this, true);
        mRadius30 = findViewById(R.id.chat_stub_radius30);
        mRadius50 = findViewById(R.id.chat_stub_radius50);
        mGenderMale = findViewById(R.id.chat_stub_gender_male);
        mGenderFemale = findViewById(R.id.chat_stub_gender_female);
        mGenderForeigner = findViewById(R.id.chat_stub_gender_foreigner);
        mScroll = findViewById(R.id.chat_stub_scroll);
        mList = findViewById(R.id.chat_stub_messages);
        mInput = findViewById(R.id.message_edit_text);
        mSendButton = findViewById(R.id.chat_stub_send_button);
        mOptionButton = findViewById(R.id.chat_stub_option_button);
    }

    /** Adds a message (normally one sent by this user) and scrolls to it. */
    public void send(Message message) {
        addBubble(message);
        scrollToEnd();
    }

    /** Adds a message (normally one received from the peer). */
    public void receive(Message message) {
        addBubble(message);
    }

    public void clearMessages() {
        stopAudio();
        mList.removeAllViews();
    }

    public void scrollToEnd() {
        mScroll.post(() -> mScroll.scrollTo(0, mList.getBottom()));
    }

    public String getInputText() {
        return mInput.getText().toString();
    }

    public void setInputText(String text) {
        mInput.setText(text);
        mInput.setSelection(mInput.getText().length());
    }

    /** Text size in sp for the input and for bubbles added from now on. */
    public void setTextSize(float size) {
        mTextSize = size;
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setOnClickSendButtonListener(View.OnClickListener listener) {
        mSendButton.setOnClickListener(listener);
    }

    public void setOnClickOptionButtonListener(View.OnClickListener listener) {
        mOptionButton.setOnClickListener(listener);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        mBubbleListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAudio();
        super.onDetachedFromWindow();
    }

    private void addBubble(final Message message) {
        Context context = getContext();
        boolean center = message.isCenterMessage();
        boolean right = !center && message.isRightMessage();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(VERTICAL);
        row.setGravity(center ? Gravity.CENTER_HORIZONTAL : right ? Gravity.END : Gravity.START);
        row.setPadding(dp(8), dp(3), dp(8), dp(3));

        User user = message.getUser();
        if (!center && !message.isIconHidden() && user != null) {
            LinearLayout head = new LinearLayout(context);
            head.setGravity(Gravity.CENTER_VERTICAL);
            if (user.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageBitmap(user.getIcon());
                head.addView(icon, new LayoutParams(dp(28), dp(28)));
            }
            TextView name = new TextView(context);
            name.setText(user.getName());
            name.setTextColor(LEFT_TEXT);
            name.setPadding(dp(4), 0, dp(4), 0);
            head.addView(name);
            row.addView(head);
        }

        View bubble = center ? createTextBubble(message.getMessageText(), CENTER_COLOR, CENTER_TEXT, mTextSize * 0.85f)
                : createContent(message, right ? RIGHT_COLOR : LEFT_COLOR, right ? RIGHT_TEXT : LEFT_TEXT);
        bubble.setOnClickListener(v -> {
            if (message.getType() == Message.Type.AUDIO) {
                toggleAudio(message, (TextView) v);
            }
            if (mBubbleListener != null) {
                mBubbleListener.onClick(message);
            }
        });
        row.addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mList.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View createContent(Message message, int color, int textColor) {
        switch (message.getType()) {
            case PICTURE:
                return createPictureBubble(message, color);
            case AUDIO:
                return createTextBubble(AUDIO_PLAY, color, textColor, mTextSize);
            default:
                return createTextBubble(message.getMessageText(), color, textColor, mTextSize);
        }
    }

    private TextView createTextBubble(String text, int color, int textColor, float size) {
        TextView view = new TextView(getContext());
        view.setText(text == null ? "" : text);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        view.setPadding(dp(10), dp(6), dp(10), dp(6));
        view.setBackground(bubbleBackground(color));
        return view;
    }

    private ImageView createPictureBubble(Message message, int color) {
        ImageView view = new ImageView(getContext());
        view.setAdjustViewBounds(true);
        view.setMaxWidth(dp(200));
        view.setMaxHeight(dp(200));
        view.setMinimumWidth(dp(48));
        view.setMinimumHeight(dp(48));
        view.setPadding(dp(4), dp(4), dp(4), dp(4));
        view.setBackground(bubbleBackground(color));

        Bitmap bitmap = decodePicture(message.getPictureFile(), dp(200));
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (message.getPhotoUrl() != null) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(message.getPhotoUrl(), view);
            } else {
                Log.w(TAG, "ImageLoader is not initialised; not loading " + message.getPhotoUrl());
            }
        }
        return view;
    }

    /** Decodes a picture file, sampled down so that its larger side is near maxSide; null if absent. */
    private static Bitmap decodePicture(String path, int maxSide) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void toggleAudio(Message message, TextView label) {
        boolean wasPlaying = mPlayingLabel == label;
        stopAudio();
        if (wasPlaying || message.getAudioUri() == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(getContext(), message.getAudioUri());
            player.prepare();
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + message.getAudioUri(), e);
            player.release();
            return;
        }
        player.setOnCompletionListener(mp -> stopAudio());
        player.start();
        mPlayer = player;
        mPlayingLabel = label;
        label.setText(AUDIO_STOP);
    }

    private void stopAudio() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayingLabel != null) {
            mPlayingLabel.setText(AUDIO_PLAY);
            mPlayingLabel = null;
        }
    }

    private GradientDrawable bubbleBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(12));
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

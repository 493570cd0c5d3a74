/*
 * Chat screen view hosted by CMainActivity. It wires the chat list, the message input, a reveal
 * panel of options, and six buttons for media and filters. Sending text, gallery results,
 * photo-permission results and filter dialog answers are all handed to the host activity, so the
 * view must be created with a CMainActivity context. Audio is handled here: recorded audio is
 * shown in the chat at once and then uploaded. requestChatViewFilter syncs the filter badges with
 * the static filters in CAppMetaData and resets both filters to "random" when the user's points
 * cannot cover them.
 */
package com.fenlelio.core.Activity.Main.Fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daywalker.toolbox.Custom.View.CBaseView;
import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.mindorks.paracamera.Camera;
import com.fenlelio.core.Activity.Full.CFullScreenActivity;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Dialog.FilterDistance.CFilterDistanceDialog;
import com.fenlelio.core.Dialog.FilterGender.CFilterGenderDialog;
import com.fenlelio.core.Dialog.FilterRadius.CFilterRadiusDialog;
import com.fenlelio.core.Popup.Audio.CAudioPopup;
import com.fenlelio.core.Popup.Audio.IAudioPopupDelegate;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;
import com.fenlelio.core.Task.Upload.CUploadAudioTask;

public class CConversationView
    extends CBaseView
    implements View.OnClickListener                     /* Button Click */
        , IAudioPopupDelegate                           /* Popup : Audio */
{
    // MARK: - CBaseView -
    @Override protected int getResourceID()
    {
        return R.layout.fragment_conversation;
    }
    @Override protected void create()
    {
        // The chat view is set up first; the buttons are wired last, once every listener target
        // exists.
        createChatView();
        createImageView();
        createEditText();
        createButton();
    }

    // MARK: Private
    private void createChatView()
    {
        // The text size and background colour are read from the host activity, so the chat view
        // follows its current settings each time this view is created.
        getChatView().setTextSize(((CMainActivity)getContext()).getTextSize());
        getChatView().setBackgroundColor(((CMainActivity)getContext()).getBackgroundColor());
        getChatView().setOnClickSendButtonListener(view ->
        {
            ((CMainActivity)getContext()).sendMessage();
        });
        getChatView().setOnClickOptionButtonListener(view ->
        {
            showOptions();
        });

        getChatView().setOnBubbleClickListener(message ->
        {
            // Only picture messages respond to a tap. The photo URL is passed under the "photo"
            // key that CFullScreenActivity reads.
            if(message.getType().equals(Message.Type.PICTURE)){
                Intent intent = new Intent(getContext(), CFullScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("photo", message.getPhotoUrl());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }
    private void createImageView()
    {
        ImageView imageView = findViewById(R.id.image);

        // The blinking image is optional in the layout, so when it is absent the animation is
        // simply skipped.
        if(imageView!=null){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
            imageView.startAnimation(animation);
        }
    }
    private void createEditText()
    {
        getSendEditText().setOnEditorActionListener((textView, actionId, keyEvent) ->
        {
            switch (actionId)
            {
                // Pressing the keyboard's send action sends the message just as the send button
                // does. Returning true consumes the action.
                case EditorInfo.IME_ACTION_SEND:
                {
                    ((CMainActivity)getContext()).sendMessage();
                    return true;
                }
            }

            // Other editor actions return false, so the keyboard keeps its default behaviour for
            // them.
            return false;
        });
    }
    private void createButton()
    {
        // Every id in BUTTON_ID_LIST must exist in the layout, because each found view gets a
        // listener without a null check. onClick then tells the buttons apart by id.
        for (int id : BUTTON_ID_LIST)
        {
            View button = findViewById(id);

            button.setOnClickListener(this);
        }
    }


    // MARK: - CConversationView -
    // MARK: Private
    private static final int BUTTON_ID_LIST[] =
    {
        R.id.gallery_img_btn,
        R.id.photo_img_btn,
        R.id.audio_img_btn,
        R.id.gender,
        R.id.radius,
        R.id.distacne
    };
    private Camera m_pCamera;
    private EditText m_pSendEditText;

    private LinearLayout m_pRevealView;
    private ChatView m_pChatView;


    // MARK: - Getter -
    public Camera getCamera()
    {
        if (m_pCamera == null)
        {
            // The camera is built once on first use, so the file name and its timestamp are fixed
            // at that point. Photo results arrive at CMainActivity with REQUEST_TAKE_PHOTO.
            m_pCamera =  new Camera.Builder()
                    .resetToCorrectOrientation(true)
                    .setTakePhotoRequestCode(Camera.REQUEST_TAKE_PHOTO)
                    .setDirectory("pics")
                    .setName("ali_" + System.currentTimeMillis())
                    .setImageFormat("jpeg")
                    .setCompression(100)
                    .setImageHeight(1000)
                    .build((CMainActivity)getContext());
        }

        return m_pCamera;
    }
    private EditText getSendEditText()
    {
        if (m_pSendEditText == null)
        {
            m_pSendEditText = findViewById(R.id.message_edit_text);
        }

        return m_pSendEditText;
    }

    private LinearLayout getRevealView()
    {
        if (m_pRevealView == null)
        {
            m_pRevealView = findViewById(R.id.reveal_items);
        }

        return m_pRevealView;
    }
    public ChatView getChatView()
    {
        if (m_pChatView == null)
        {
            m_pChatView = findViewById(R.id.chat_view);
        }

        return m_pChatView;
    }

    private void showOptions()
    {
        // The centre is the sum of the panel's left and right edges, and its top edge. The radius
        // is the larger side. For example, left 0, right 720, top 100, width 720 and height 200
        // give x 720, y 100 and radius 720.
        int x = getRevealView().getLeft() + getRevealView().getRight();
        int y = getRevealView().getTop();
        int radius = Math.max(getRevealView().getWidth(), getRevealView().getHeight());

        // Before Lollipop the circular reveal API does not exist, so the options button does
        // nothing there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            if (getRevealView().getVisibility() == View.GONE)
            {
                // The panel is made visible before the animation starts, so the growing circle
                // from radius 0 is drawn.
                Animator anim = ViewAnimationUtils.createCircularReveal(getRevealView(), x, y, 0, radius);
                getRevealView().setVisibility(View.VISIBLE);
                anim.start();
            }
            else
            {
                // The shrinking animation runs while the panel is still visible. The panel is set
                // to GONE only when the animation ends, so the next tap opens it again.
                Animator anim = ViewAnimationUtils.createCircularReveal(getRevealView(), x, y, radius, 0);
                anim.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        getRevealView().setVisibility(View.GONE);
                    }
                });
                anim.start();
            }
        }
    }

    public void requestChatViewFilter()
    {
        // The filter strings must be non-null, because a switch on a null String throws. A value
        // that matches no case leaves the radius badges as they were.
        switch (CAppMetaData.RADIUS_FILTER)
        {
            case "30":
            {
                getChatView().mRadius30.setVisibility(View.VISIBLE);
                getChatView().mRadius50.setVisibility(View.GONE);
                break;
            }
            case "50":
            {
                getChatView().mRadius30.setVisibility(View.GONE);
                getChatView().mRadius50.setVisibility(View.VISIBLE);
                break;
            }
            case "random":
            {
                getChatView().mRadius30.setVisibility(View.GONE);
                getChatView().mRadius50.setVisibility(View.GONE);
                break;
            }
        }

        // Exactly one gender badge is shown for a specific gender, and none for "random".
        switch (CAppMetaData.GENDER_FILTER)
        {
            case "male":
            {
                getChatView().mGenderMale.setVisibility(View.VISIBLE);
                getChatView().mGenderFemale.setVisibility(View.GONE);
                getChatView().mGenderForeigner.setVisibility(View.GONE);
                break;
            }
            case "female":
            {
                getChatView().mGenderMale.setVisibility(View.GONE);
                getChatView().mGenderFemale.setVisibility(View.VISIBLE);
                getChatView().mGenderForeigner.setVisibility(View.GONE);
                break;
            }
            case "foreigner":
            {
                getChatView().mGenderMale.setVisibility(View.GONE);
                getChatView().mGenderFemale.setVisibility(View.GONE);
                getChatView().mGenderForeigner.setVisibility(View.VISIBLE);
                break;
            }
            case "random":
            {
                getChatView().mGenderMale.setVisibility(View.GONE);
                getChatView().mGenderFemale.setVisibility(View.GONE);
                getChatView().mGenderForeigner.setVisibility(View.GONE);
                break;
            }
        }

        // The points check only happens while premium time is not active. With premium time, the
        // selected filters stay as they are.
        if (CPremiumFeaturesData.getInstance().isTimeAvailable() == false)
        {
            long total = 0L;

            if (CAppMetaData.RADIUS_FILTER.equals("random") == false)
            {
                // Only the first config whose product description equals the radius filter adds
                // its points. A "random" radius adds nothing.
                for (CServiceConfigResponse.CDistanceConfig config : CPremiumFeaturesConfigData.getInstance().getDistanceConfig().values())
                {
                    if (config.getProductDescription().equals(CAppMetaData.RADIUS_FILTER) == true)
                    {
                        total += config.getPointsRequired();
                        break;
                    }
                }
            }

            if (CAppMetaData.GENDER_FILTER.equals("random") == false)
            {
                for (CServiceConfigResponse.CGenderConfig config :CPremiumFeaturesConfigData.getInstance().getGenderConfig().values())
                {
                    if (config.getProductDescription().equals(CAppMetaData.GENDER_FILTER) == true)
                    {
                        total += config.getPointsRequired();
                        break;
                    }
                }
            }

            // Not enough points for the selected filters: reset them
            if (total > 0L && total > CPremiumFeaturesData.getInstance().getPoints())
            {
                getChatView().mRadius30.setVisibility(View.GONE);
                getChatView().mRadius50.setVisibility(View.GONE);
                getChatView().mGenderMale.setVisibility(View.GONE);
                getChatView().mGenderFemale.setVisibility(View.GONE);
                getChatView().mGenderForeigner.setVisibility(View.GONE);

                CAppMetaData.GENDER_FILTER = "random";
                CAppMetaData.RADIUS_FILTER = "random";
            }
        }
    }

    // MARK: - View.OnClickListener -
    // MARK: Pubilc
    @Override public void onClick(View view)
    {
        // Gallery, photo and audio act only while APP_STATE is "connected". The three filter
        // dialogs open in any state and report back to the host activity.
        if (view.getId() == R.id.gallery_img_btn)
        {
            if (CAppMetaData.APP_STATE.equals("connected"))
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ((CMainActivity)getContext()).startActivityForResult(intent, REQUEST_GALLERY);
            }
        }
        else if (view.getId() == R.id.photo_img_btn)
        {
            if (CAppMetaData.APP_STATE.equals("connected"))
            {
                try
                {
                    // Request code 100 returns to CMainActivity, and this tap does not take a
                    // photo.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
                    {
                        // Once the camera permission is granted, the user has to tap again to take
                        // the photo.
                        ActivityCompat.requestPermissions(((CMainActivity) getContext()), new String[]{Manifest.permission.CAMERA}, 100);
                    }
                    else
                    {
                        // Taking the picture builds the camera on first use through getCamera. The
                        // result then goes to CMainActivity with REQUEST_TAKE_PHOTO.
                        getCamera().takePicture();
                    }
                }
                catch (IllegalAccessException e)
                {
                    // If the camera library throws IllegalAccessException, the stack trace is
                    // printed and the user sees a toast saying the camera cannot be used.
                    e.printStackTrace();
                    ((CMainActivity) getContext()).showToastMessage("카메라를 사용할 수 없습니다.");
                }
            }
        }
        else if (view.getId() == R.id.audio_img_btn)
        {
            if (CAppMetaData.APP_STATE.equals("connected"))
            {
                new CAudioPopup((CMainActivity)getContext(), this).showAudioPopup();
            }
        }
        else if (view.getId() == R.id.gender)
        {
            CFilterGenderDialog.create(getContext(), ((CMainActivity)getContext())).show();
        }
        else if (view.getId() == R.id.radius)
        {
            CFilterRadiusDialog.create(getContext(), ((CMainActivity)getContext())).show();
        }
        else if (view.getId() == R.id.distacne)
        {
            CFilterDistanceDialog.create(getContext(), (CMainActivity)getContext()).show();
        }
    }


    // MARK: - IAudioPopupDelegate -
    // MARK: Public
    @Override public void sendAudio(Uri uri)
    {
        // The message is built as the user's own right-side audio bubble without an icon, so it
        // appears locally before any upload.
        Message audioMessage = new Message.Builder()
                .setUser(CMainActivity.ME)
                .setRightMessage(true)
                .setAudioUri(uri)
                .setType(Message.Type.AUDIO)
                .hideIcon(true)
                .build();

        getChatView().send(audioMessage);

        // The upload task receives the message and the chat view along with the audio file path,
        // so it can refer back to the bubble that was already shown.
        new CUploadAudioTask(getContext(), audioMessage, getChatView()).execute(uri.getPath());
    }




    // MARK: - Static -
    // MARK: Public
    public static final int REQUEST_GALLERY = 3;

    /**
     * The returned view still needs a CMainActivity as its context, because most of its handlers
     * cast getContext to that type.
     */
    public static CConversationView create(Context context)
    {
        return new CConversationView(context);
    }

    public CConversationView(Context context)
    {
        super(context);
    }
}

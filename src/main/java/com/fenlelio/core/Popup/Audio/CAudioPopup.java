/*
 * Shows a popup that records a voice clip of about ten seconds at most from the microphone into an
 * m4a file, then hands the file's Uri to an IAudioPopupDelegate. showAudioPopup checks the record
 * and storage permissions first, then inflates the popup and sends its three buttons to onClick.
 * The multi button moves m_nMultiButtonState from record to stop to send. startRecording and
 * stopRecording own the MediaRecorder, and a Handler loop of 100 ms ticks updates the timer,
 * samples amplitude and stops the recording by itself at the limit. Dismissal decides the outcome:
 * with m_bSendPressed set the file is delivered, otherwise it is deleted.
 */
package com.fenlelio.core.Popup.Audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.fenlelio.core.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CAudioPopup implements View.OnClickListener
{
    // Constants
    public static final int AUDIO_PERMISSION       = 400;
    /**
     * Request code sent with the combined record and storage permission request in
     * checkAudioPermission.
     */
    public static final int EXTERNAL_STORAGE       = 500;

    // Variables - Primitives
    private boolean m_bRecordingStopped = false;
    /**
     * Set only by the SEND press, just before dismissal; the dismiss listener reads it to choose
     * between delivering and discarding the file.
     */
    private boolean m_bSendPressed = false;
    private static boolean SEND_PRESSED = false;
    private int m_nIndex = 0;
    /**
     * 1 means ready to record, 2 recording, and 3 recorded and waiting for SEND; onClick reads it
     * to pick the multi button's action, and tick sets it to 3 on the automatic stop.
     */
    private int m_nMultiButtonState = 1;
    /**
     * Ring buffer of the last 100 amplitude samples, one per tick while a recorder exists;
     * m_nIndex wraps from 99 back to 0.
     */
    private int m_nAmplitudes[] = new int[100];
    /**
     * Holds elapsedRealtime at the start of recording, so wall clock changes do not affect the
     * timer; stopRecording resets it to 0.
     */
    private long m_lStartTime = 0;

    // Variables - Objects
    private CBaseActivity   m_pActivity;

    /**
     * Path of the current recording; it is null until the first startRecording, then reused by
     * playback, sending and deletion.
     */
    private File            m_pOutputFile;
    private MediaRecorder   m_pRecorder;
    private Button          m_pMultiButton;

    private PopupWindow     m_pPopupWindow;
    private View            m_pPopupLayout;
    private TextView        m_pTimerTextView;

    /**
     * Built with no arguments, so it posts to the looper of the thread that creates this object,
     * and the ticks run there.
     */
    private Handler         m_pHandler = new Handler();
    private IAudioPopupDelegate m_pDelegate;

    // Variables - Arrays
    private final int[] BUTTON_ID_LIST = new int[] {
                                                        R.id.cancel_button,
                                                        R.id.multi_button,
                                                        R.id.playButton
                                                   };

    // Functions - Getters / Setters
    private File getOutputFile()
    {
        // A millisecond timestamp in the US locale keeps the digits ASCII and gives each recording
        // its own name unless two start within the same millisecond.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
        // Resolves to <external storage>/VoiceRecorder/RECORDING_<timestamp>.m4a; the folder may
        // not exist yet, and startRecording creates it.
        return new File(String.format("%s/%s/RECORDING_%s.m4a", Environment.getExternalStorageDirectory().getAbsolutePath(), "VoiceRecorder", dateFormat.format(new Date())));
    }

    private IAudioPopupDelegate getDelegate()
    {
        return m_pDelegate;
    }

    // Functions - Constructors
    public CAudioPopup(CBaseActivity pActivity, IAudioPopupDelegate pDelegate)
    {
        m_pActivity = pActivity;
        m_pDelegate = pDelegate;
    }

    // Functions - Public
    public void showAudioPopup()
    {
        // Without both permissions a request is launched and nothing is shown, so the popup opens
        // only on a later call once they are granted.
        if (checkAudioPermission())
        {
            // Creates a popup window
            RelativeLayout pParentGroup = m_pActivity.findViewById(R.id.audio_popup);
            m_pPopupLayout = ((LayoutInflater) m_pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_audio, pParentGroup);
            m_pPopupWindow = new PopupWindow(m_pPopupLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            // Centred on screen and shifted 50 pixels down.
            m_pPopupWindow.showAtLocation(m_pPopupLayout, Gravity.CENTER, 0, 50);

            // Fetch all initialize items
            m_pTimerTextView = m_pPopupLayout.findViewById(R.id.timer);
            // Kept as a field because onClick and tick change its label as the state advances.
            m_pMultiButton = m_pPopupLayout.findViewById(R.id.multi_button);

            // Set up on click listeners
            for (int nButtonID : BUTTON_ID_LIST)
                m_pPopupLayout.findViewById(nButtonID).setOnClickListener(this);

            // Runs on every dismissal (cancel, back, outside touch or SEND), so the flag decides
            // whether anything is sent; otherwise the recording is stopped and discarded.
            m_pPopupWindow.setOnDismissListener(() -> {

                // m_pOutputFile is the file kept by the last stopRecording(true), since SEND can
                // be reached only from state 3.
                if (m_bSendPressed)
                    getDelegate().sendAudio(Uri.fromFile(m_pOutputFile));
                else
                    stopRecording(false);

            });
        }
    }

    // Functions - Private
    private boolean checkAudioPermission()
    {
        if (ContextCompat.checkSelfPermission(m_pActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(m_pActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
        {
            // Both permissions are asked for together under EXTERNAL_STORAGE, even when only one
            // is missing.
            ActivityCompat.requestPermissions(m_pActivity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE);
            return false;
        }
    }

    private void startRecording()
    {
        // Creates and prepares a MediaRecorder
        m_pRecorder = new MediaRecorder();
        m_pRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_pRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // From API 16 the smaller HE-AAC profile at 48 kbps is used, and older devices fall back
        // to plain AAC at 64 kbps; both sample at 16 kHz.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            m_pRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            m_pRecorder.setAudioEncodingBitRate(48000);
        }
        else
        {
            m_pRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            m_pRecorder.setAudioEncodingBitRate(64000);
        }
        m_pRecorder.setAudioSamplingRate(16000);

        m_pOutputFile = getOutputFile();
        // Creates the VoiceRecorder folder first; without it the output file could not be opened
        // and prepare would fail.
        m_pOutputFile.getParentFile().mkdirs();
        m_pRecorder.setOutputFile(m_pOutputFile.getAbsolutePath());

        try
        {
            // Prepare for recording and start the recording
            m_pRecorder.prepare();
            m_pRecorder.start();

            // Set the start time and run the tick method
            m_lStartTime = SystemClock.elapsedRealtime();
            // Schedules the first tick 100 ms from now; each tick then re-posts itself, which
            // gives the timer its tenths of a second.
            m_pHandler.postDelayed(m_pTickExecutor, 100);
        }
        catch (IOException | RuntimeException e)
        {
            // On failure the tick loop is never started, the timer stays still and the recorder
            // is released, so the button stays on record.
            e.printStackTrace();
            m_pRecorder.release();
            m_pRecorder = null;
        }
    }

    /**
     * With send true the recording is finalized and the file kept; with send false the file is
     * deleted and the popup closed, which then delivers nothing. Either way the recorder is
     * released.
     */
    private void stopRecording(boolean send)
    {
        // When nothing is recording the recorder is null, and only the timer reset, file deletion
        // and dismissal below still apply.
        if (m_pRecorder !=null)
        {
            // Stop the recording; stop throws when nothing was captured yet.
            try
            {
                m_pRecorder.stop();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            m_pRecorder.release();
            m_pRecorder = null;
        }

        // Set the start time and halt the tick method
        m_lStartTime = 0;
        // Removes any tick still waiting in the queue, so after a button press the timer stops
        // advancing.
        m_pHandler.removeCallbacks(m_pTickExecutor);
        if (!send)
            if (m_pOutputFile != null)
                m_pOutputFile.delete();

        // dismiss fires the dismiss listener, which calls stopRecording(false) again when
        // m_bSendPressed is false; that second pass finds the recorder already null.
        if (!send)
            m_pPopupWindow.dismiss();
    }

    private Runnable m_pTickExecutor = new Runnable()
    {
        @Override
        public void run()
        {
            // Run the main tick loop and update the items
            tick();
            // Re-posting after each tick keeps the loop going every 100 ms until removeCallbacks
            // clears the pending post.
            m_pHandler.postDelayed(m_pTickExecutor, 100);
        }
    };

    private synchronized void tick()
    {
        // For 7,340 ms elapsed this gives 0 minutes, 7 seconds and 3 tenths, shown as 0:07.3.
        long lDuration =  m_lStartTime < 0 ? 0 : (SystemClock.elapsedRealtime() - m_lStartTime);
        int nMinutes = (int) (lDuration / 60000);
        int nSeconds = (int) (lDuration / 1000) % 60;
        int nTenths = (int) (lDuration / 100) % 10;

        // The limit is 10,100 ms; the extra 100 ms lets a tick landing between 10,000 and 10,099
        // ms still show 0:10.0 before the automatic stop.
        if (lDuration <=  (10 * 1000 + 100))
        {
            // Pad single-digit seconds with a leading zero
            if (nSeconds < 10)
                m_pTimerTextView.setText(String.format("%d:%s.%d", nMinutes, "0" + nSeconds, nTenths));
            else
                m_pTimerTextView.setText(String.format("%d:%d.%d", nMinutes, nSeconds, nTenths));

            // Store the recorder amplitude if a MediaRecorder exists
            if (m_pRecorder != null)
            {
                m_nAmplitudes[m_nIndex] = m_pRecorder.getMaxAmplitude();
                // At index 99 the next sample overwrites slot 0, so the buffer never grows past
                // 100 entries.
                if (m_nIndex >= m_nAmplitudes.length - 1)
                    m_nIndex = 0;
                else
                    m_nIndex++;
            }
        }
        else
        {
            // m_bRecordingStopped is only ever set to true, so the automatic stop runs at most
            // once for each CAudioPopup.
            if (!m_bRecordingStopped)
            {
                // Goes through runOnUiThread because stopRecording and the button label touch
                // views; when already on the UI thread it runs at once.
                m_pActivity.runOnUiThread(() ->
                {
                    m_bRecordingStopped = true;
                    stopRecording(true);

                    // Same transition as a manual STOP press, which leaves the file ready for
                    // SEND.
                    m_nMultiButtonState = 3;
                    m_pMultiButton.setText("SEND");
                });
            }
        }
    }

    // Functions - Listeners
    @Override
    public void onClick(View view)
    {
        // Cancel discards the file and closes the popup, whatever the state.
        if (view.getId() == R.id.cancel_button)
            stopRecording(false);
        else if (view.getId() == R.id.multi_button)
        {
            if (m_nMultiButtonState == 1)
            {
                startRecording();

                // startRecording sets the recorder to null on failure, so the state stays at 1 and
                // the label keeps offering record.
                if (m_pRecorder != null)
                {
                    m_nMultiButtonState = 2;
                    m_pMultiButton.setText("STOP");
                }
            }
            else if (m_nMultiButtonState == 2)
            {
                stopRecording(true);

                m_nMultiButtonState = 3;
                m_pMultiButton.setText("SEND");
            }
            else if (m_nMultiButtonState == 3)
            {
                // The flag must be set before dismiss, whose listener reads it to decide whether
                // to send the file.
                m_bSendPressed = true;
                m_pPopupWindow.dismiss();
            }
        }
        else if (view.getId() == R.id.playButton)
        {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try
            {
                // Before any recording m_pOutputFile is null; the resulting exception is caught
                // below and the player released.
                mediaPlayer.setDataSource(m_pOutputFile.getPath());
                mediaPlayer.prepare();
                // Releases the player once playback ends, since nothing else keeps a reference to
                // it.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mediaPlayer.release();
            }
        }
    }
}

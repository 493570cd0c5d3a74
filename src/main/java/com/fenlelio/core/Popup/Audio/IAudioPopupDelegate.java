/*
 * Callback through which the audio popup hands over a finished recording's file Uri.
 */
package com.fenlelio.core.Popup.Audio;

import android.net.Uri;

public interface IAudioPopupDelegate
{
    public void sendAudio(Uri uri);

}

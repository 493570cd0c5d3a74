/*
 * Shows one image full screen, loaded from the path or URL passed under the "photo" extra, and
 * closes when its button is tapped. The two views are looked up once on first use and then kept in
 * fields.
 */
package com.fenlelio.core.Activity.Full;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenlelio.core.Application.CApplication;
import com.fenlelio.core.R;

public class CFullScreenActivity
    extends CBaseActivity
{
    // MARK: - Variable -
    // MARK: Private
    private ImageView m_pDisplayImageView;
    private Button m_pCloseButton;


    // MARK: - Override Activity -
    @Override protected int getResourceID()
    {
        return R.layout.activity_full_screen ;
    }
    @Override protected void create()
    {
        Bundle bundle = getIntent().getExtras();
        // The activity must be started with an extras bundle. The conversation view's bubble click
        // provides one, putting a picture message's photo URL under this same "photo" key.
        String photoPath = bundle.getString("photo");
		
        System.out.println("Filename2 "+photoPath);
		
        // The image loader fetches the image and puts it into the view using the application's
        // LITE_OPTION display settings.
        ImageLoader.getInstance().displayImage(photoPath,  getDisplayImageView(), CApplication.LITE_OPTION);

        // Close
        getCloseButton().setOnClickListener(view ->
        {
            finish();

        });
    }


    // MARK: - Private getter -
    private ImageView getDisplayImageView()
    {
        // The view lookup runs only on the first call. Later calls return the cached view.
        if (m_pDisplayImageView == null)
        {
            m_pDisplayImageView = findViewById(R.id.imgDisplay);
        }

        return m_pDisplayImageView;
    }
    private Button getCloseButton()
    {
        if (m_pCloseButton == null)
        {
            m_pCloseButton = findViewById(R.id.btnClose);
        }

        return m_pCloseButton;
    }
}

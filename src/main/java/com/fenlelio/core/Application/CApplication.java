package com.fenlelio.core.Application;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenlelio.core.Ulit.Story.CMemberStory;

/**
 * Sets up what the whole app shares before any activity starts: the image loader and the member
 * store's context.
 */
public class CApplication extends Application
{
    /**
     * Display options for full-screen pictures: cached in memory and on disk.
     */
    public static final DisplayImageOptions LITE_OPTION = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override public void onCreate()
    {
        super.onCreate();

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(LITE_OPTION)
                .build());

        CMemberStory.getInstance().init(this);
    }
}

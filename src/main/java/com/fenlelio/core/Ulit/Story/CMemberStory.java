/*
 * Stores one persisted flag, whether the member is certified, in a file named MEMBER under a
 * single key, using the CFileStory base's setBoolean and isBoolean. Callers take the shared
 * instance and call init with a Context before they read or write.
 */
package com.fenlelio.core.Ulit.Story;

import android.content.Context;

import com.daywalker.toolbox.Ulit.FileStory.CFileStory;

public class CMemberStory extends CFileStory
{
    /**
     * Data
     */
    private final String FILE_NAME = "MEMBER";
    private final String KEY_CERTIFICATION = "CERTIFICATION";

    /**
     * Singleton
     */
    static private CMemberStory m_pInstance = null;
    static public CMemberStory getInstance()
    {
        if (m_pInstance == null)
        {
            m_pInstance = new CMemberStory();
        }
        return m_pInstance;
    }
    public CMemberStory()
    {}

    /**
     * Init
     */
    public void init(Context pContext)
    {
        // The base needs this Context before setCertification or isCertification can reach the
        // file.
        setContext(pContext);
    }

    @Override
    protected String getFileName()
    {
        return FILE_NAME;
    }

    /**
     * Certification Setter
     */
    public void setCertification(boolean value)
    {
        setBoolean(KEY_CERTIFICATION, value);
    }

    /**
     * Certification Getter
     */
    public boolean isCertification()
    {
        return isBoolean(KEY_CERTIFICATION);
    }
}

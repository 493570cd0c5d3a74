package com.fenlelio.core.Activity.Terms;

import android.widget.TextView;

import com.daywalker.toolbox.Custom.Fragment.CBaseFragment;
import com.daywalker.toolbox.Ulit.Result.CResultFile;
import com.fenlelio.core.R;

public class CTermsFragment extends CBaseFragment
{
    public enum E_TERMS_TYPE
    {
        SERVICE,
        PRIVATE,
        LOCATION
    }

    private E_TERMS_TYPE m_eTermsType;

    @Override
    protected int getResourceID()
    {
        return R.layout.fragment_terms;
    }

    @Override
    protected void init()
    {
       createTextView();
    }

    /**
     * Runs from init, so the type must already be set through create(). Switching on a null type
     * throws NullPointerException, and an unknown type leaves the text empty.
     */
    private void createTextView()
    {
        switch (getTermsType())
        {
            case PRIVATE :
                getContentTextView().setText(CResultFile.getFileText(getContext(), R.raw.terms_01));
                break;
            case SERVICE :
                getContentTextView().setText(CResultFile.getFileText(getContext(), R.raw.terms_02));
                break;
            case LOCATION :
                getContentTextView().setText(CResultFile.getFileText(getContext(), R.raw.terms_03));
                break;
            default :
                break;
        }
    }

    private E_TERMS_TYPE getTermsType()
    {
        return m_eTermsType;
    }

    private TextView getContentTextView()
    {
        return (TextView) findViewById(R.id.fragment_terms_text_view);
    }

    private void setTermsType(E_TERMS_TYPE eType)
    {
        m_eTermsType = eType;
    }

    /**
     * create() is the only place the type is set. A fragment built any other way has a null type
     * when init runs.
     */
    public static CTermsFragment create(E_TERMS_TYPE eType)
    {
        CTermsFragment pFragment = new CTermsFragment();
        pFragment.setTermsType(eType);
        return pFragment;
    }



}

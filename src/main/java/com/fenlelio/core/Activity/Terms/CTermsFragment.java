package com.fenlelio.core.Activity.Terms;

import android.os.Bundle;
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
     * Runs from init; the type comes from create(), kept in the arguments so that a fragment the
     * system recreates still has it. An unknown type leaves the text empty.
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
        if (m_eTermsType == null)
        {
            m_eTermsType = (E_TERMS_TYPE) getArguments().getSerializable("type");
        }
        return m_eTermsType;
    }

    private TextView getContentTextView()
    {
        return (TextView) findViewById(R.id.fragment_terms_text_view);
    }

    private void setTermsType(E_TERMS_TYPE eType)
    {
        m_eTermsType = eType;
        Bundle pArguments = new Bundle();
        pArguments.putSerializable("type", eType);
        setArguments(pArguments);
    }

    /**
     * create() is the only place the type is set; the arguments carry it over a recreation.
     */
    public static CTermsFragment create(E_TERMS_TYPE eType)
    {
        CTermsFragment pFragment = new CTermsFragment();
        pFragment.setTermsType(eType);
        return pFragment;
    }



}

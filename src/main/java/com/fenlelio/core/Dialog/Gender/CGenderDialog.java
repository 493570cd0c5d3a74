/*
 * Shows three gender choices and passes the tapped one to an IGenderDialogDelegate as "male",
 * "female" or "foreigner". Any tap on a choice closes the dialog, and the delegate is set only
 * through create.
 */
package com.fenlelio.core.Dialog.Gender;

import android.content.Context;
import android.view.View;

import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.fenlelio.core.R;

public class CGenderDialog extends CBaseDialog implements View.OnClickListener {

    /**
     * Every id here must exist in dialog_gender, because createButton uses each view without a
     * null check.
     */
    private final int[] BUTTON_ID_LIST = {
            R.id.maleOption, R.id.femaleOption, R.id.foreignerOption,
    };

    private IGenderDialogDelegate m_pDelegate;

    public static CGenderDialog create(Context context, IGenderDialogDelegate delegate) {

        CGenderDialog genderDialog = new CGenderDialog(context);
        genderDialog.setDelegate(delegate);
        return genderDialog;
    }

    public CGenderDialog(Context context) {
        super(context);
    }

    @Override
    protected int getResourceID() {
        return R.layout.dialog_gender;
    }

    @Override
    protected void createDialog() {
        createButton();
        // Touches outside the dialog do not dismiss it, so the dialog closes only through a choice
        // or another way of cancelling.
        this.setCanceledOnTouchOutside(false);
    }

    private void createButton() {
        for (int id : this.BUTTON_ID_LIST) {
            final View button = this.findViewById(id);
            button.setOnClickListener(this);
        }
    }

    private IGenderDialogDelegate getDelegate() {
        return m_pDelegate;
    }

    private void setDelegate(IGenderDialogDelegate delegate) {
        this.m_pDelegate = delegate;
    }

    @Override
    public void onClick(View v) {

        // Without a delegate, a tap still closes the dialog but reports nothing.
        if (this.getDelegate() != null) {

            if (v.getId() == R.id.maleOption) {
                this.getDelegate().didTouchGenderDialogResult("male");
            } else if (v.getId() == R.id.femaleOption) {
                this.getDelegate().didTouchGenderDialogResult("female");
            } else if (v.getId() == R.id.foreignerOption) {
                this.getDelegate().didTouchGenderDialogResult("foreigner");
            }
        }
        this.cancel();
    }
}

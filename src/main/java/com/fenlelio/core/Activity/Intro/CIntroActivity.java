/*
 * Runs the startup gate before the main screen opens. It first sets up the app metadata. On API 23
 * and later, Dexter then checks three permissions, and any denial leads to a notice dialog that
 * offers the app settings page. Once the permissions pass, a member already marked certified goes
 * straight to the main screen. Otherwise the device ID is checked with the server: success opens
 * the main screen, and failure leads through a notice dialog to a certification dialog. Completing
 * certification stores the flag and opens the main screen, while cancelling or declining at any
 * step closes the activity.
 */
package com.fenlelio.core.Activity.Intro;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.daywalker.toolbox.Ulit.Device.CDeviceInfo;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Connect.Certification.CCheckPhoneNumberConnect;
import com.fenlelio.core.Connect.Certification.ICheckPhoneNumberUIListener;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Dialog.CertificaitonNotice.CCertificationNoticeDialog;
import com.fenlelio.core.Dialog.CertificaitonNotice.ICertificationDialogNoticeDelegate;
import com.fenlelio.core.Dialog.Certification.CCertificationDialog;
import com.fenlelio.core.Dialog.Certification.ICertificationDialogDelegate;
import com.fenlelio.core.Dialog.Notice.CNoticeDialog;
import com.fenlelio.core.Dialog.Notice.INoticeDialogDelegate;
import com.fenlelio.core.R;
import com.fenlelio.core.Ulit.Story.CMemberStory;

import java.util.List;

public class CIntroActivity
    extends CBaseActivity
    implements MultiplePermissionsListener                              /* Permission */
        , INoticeDialogDelegate                                         /* Dialog : Notice */
        , ICertificationDialogNoticeDelegate, ICertificationDialogDelegate/* Dialog : Certificaiton Notice */
        , ICheckPhoneNumberUIListener                                   /* Connect : Check PhoneNumber */
{
    // MARK: - Variable -
    private final int DIALOG_NOTICE_PERMISSIONS = 1;
    /**
     * Shares the value 1 with DIALOG_NOTICE_PERMISSIONS without clashing, because one is an
     * activity request code and the other is a notice-dialog type.
     */
    private final int CODE_REQUEST_SETTING = 1;
    /**
     * All three permissions are checked in one Dexter request, and onPermissionsChecked receives
     * the combined report.
     */
    private String[] MANIFEST_LIST =
        {
             Manifest.permission.GET_ACCOUNTS
            ,Manifest.permission.READ_PHONE_STATE
            ,Manifest.permission.WRITE_EXTERNAL_STORAGE
        };


    // MARK: - Override CBaseActivity -
    @Override protected int getResourceID()
    {
        return R.layout.activity_intro;
    }
    @Override protected void create()
    {
        // The metadata context is set before initializeApp runs, and both happen before the
        // permission flow starts.
        CAppMetaData.setContext(this);
        CAppMetaData.initializeApp(this);
        requestCheckPermission();
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns RESULT_CANCELED when the user backs out. Permissions are
        // then checked again, and a fresh denial shows the notice dialog once more.
        if (resultCode == RESULT_CANCELED)        // back
        {
            switch (requestCode)
            {
                case CODE_REQUEST_SETTING:
                {
                    requestCheckPermission();
                    break;
                }
            }
        }
    }


    // MARK: - Private -
    // MARK: 진행
    private void showMain()
    {
        // 약간의 딜레이
        Handler handler = new Handler();
        // After a 500 ms pause on the main thread the main activity starts and this intro
        // finishes, so back navigation does not return here.
        handler.postDelayed(()->
        {
            CMainActivity.start(this);
            delayFinish();

        }, 500);
    }
    private void showCertification()
    {
        CCertificationNoticeDialog.create(this, this).show();
    }

    // MARK: Permission
    private void requestCheckPermission()
    {
        // Before API 23, permissions are granted at install time, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Dexter.withActivity(this)
                .withPermissions(MANIFEST_LIST)
                .withListener(this)
                .check();
        }
        else
        {
            requestPhoneNumber();
        }
    }
    private void requestPhoneNumber()
    {
        // The certification flag is kept by CMemberStory. Once it is true, later launches skip the
        // server check entirely.
        if (CMemberStory.getInstance().isCertification())
        {
            showMain();
        }
        else
        {
            // The server check is keyed by the device's unique ID. Its outcome comes back through
            // onCheckPhoneNumberSuccess or onCheckPhoneNumberFailure.
            new CCheckPhoneNumberConnect(this).request(CDeviceInfo.getDeviceUniqueID(this));
        }
    }


    // MARK: - PermissionsListener -
    // MARK: Public
    @Override public void onPermissionsChecked(MultiplePermissionsReport report)
    {
        // A single denied permission is enough to show the dialog, even when the others were
        // granted. For example, two granted and one denied still prompts.
        if (report.getDeniedPermissionResponses().size() != 0)
        {
            String alertString = "사용 권한이 필요 합니다." +
                    "\n" +
                    "권한을 설정 하시겠습니까?";

            // The prompt asks the user to open the permission settings. The
            // DIALOG_NOTICE_PERMISSIONS type routes the answer to the matching case in
            // didTouchNoticeDialogResult.
            CNoticeDialog.create(this, DIALOG_NOTICE_PERMISSIONS, alertString, this).show();
        }
        else
        {
            requestPhoneNumber();
        }
    }
    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
    {
        // The request continues without a custom rationale screen, so the system permission prompt
        // is shown directly.
        token.continuePermissionRequest();
    }


    // MARK: - INoticeDialogDelegate -
    // MARK: Public
    @Override public void didTouchNoticeDialogResult(int type, boolean isOk)
    {
        switch (type)
        {
            case DIALOG_NOTICE_PERMISSIONS:
            {
                if (isOk)
                {
                    // Opens this app's own details page in system settings. Returning from it
                    // lands in onActivityResult with CODE_REQUEST_SETTING.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, CODE_REQUEST_SETTING);
                }
                else
                {
                    // Declining the settings prompt ends the intro, because the app does not go on
                    // without the permissions.
                    finish();
                }
                break;
            }
        }
    }


    // MARK: - CertificationDialogDelegate -
    @Override public void onCancel()
    {
        finish();
    }
    @Override public void didFinishCertificationResult()
    {
        // The flag is stored before navigating, so the next launch takes the certified branch of
        // requestPhoneNumber.
        CMemberStory.getInstance().setCertification(true);
        showMain();
    }
    @Override public void didFinishCertificationCancel()
    {
        finish();
    }


    // MARK: - CertificationNoticeDialog -
    @Override public void onResult()
    {
        // Confirming the notice opens the actual certification dialog, with this activity as both
        // its cancel listener and its result delegate.
        CCertificationDialog.create(this, this, this).show();
    }


    // MARK: - CheckPhoneNumberUIListener -
    // MARK: Public
    @Override public void onCheckPhoneNumberSuccess()
    {
        showMain();
    }
    @Override public void onCheckPhoneNumberFailure()
    {
        showCertification();
    }
}

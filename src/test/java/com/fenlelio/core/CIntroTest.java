/*
 * Robolectric tests that drive the intro flow: Dexter's permission request and the notice a denial
 * brings, the route of a certified device versus a new one, the certification notice's links, the
 * terms screen's three tabs, and phone certification with its success and error paths. Each test
 * launches the intro through CTestHost and reads whatever ShadowDialog and ShadowToast saw last,
 * so every assertion depends on which dialog or toast came most recently. openCertificationDialog
 * stores the launched intro in m_pIntro so the error test can check that cancel finishes it. Both
 * certification tests confirm their outcome with the backend through call on user/checkPhoneNumber
 * for m_sDevice.
 */
package com.fenlelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Activity.Terms.CTermsActivity;
import com.fenlelio.core.Dialog.Certification.CCertificationDialog;
import com.fenlelio.core.Dialog.CertificaitonNotice.CCertificationNoticeDialog;
import com.fenlelio.core.Dialog.Notice.CNoticeDialog;
import com.fenlelio.core.Ulit.Story.CMemberStory;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: permissions, the phone check, the certification notice, terms, certification. */
public class CIntroTest extends CAppTestCase
{
    /** Dexter asks; the user denies the phone permission and grants the others. */
    private static void denyPhonePermission() throws Exception
    {
        // Dexter's request arrives as an activity of its own; the intent from waitForStarted is
        // started through CTestHost so its shadow can report the permissions it asked for.
        Activity pDexter = CTestHost.start(waitForStarted(DexterActivity.class));
        ShadowActivity.PermissionsRequest pRequest = shadowOf(pDexter).getLastRequestedPermission();
        // The results array must match requestedPermissions index for index, as
        // onRequestPermissionsResult expects; only READ_PHONE_STATE is marked DENIED.
        int[] pResults = new int[pRequest.requestedPermissions.length];
        for (int i = 0; i < pResults.length; i++)
        {
            pResults[i] = pRequest.requestedPermissions[i].equals(Manifest.permission.READ_PHONE_STATE) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Delivering the results straight to the Dexter activity plays the user's answer without
        // any system dialog.
        pDexter.onRequestPermissionsResult(pRequest.requestCode, pRequest.requestedPermissions, pResults);
        // The denial must lead to a CNoticeDialog that is showing within 5 s; callers then take it
        // as the latest dialog.
        assertTrue(CTestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CNoticeDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    /**
     * Job 1: a denied permission shows the notice; OK opens the app's settings screen, coming back
     * asks again, and cancel closes the app.
     */
    @Test public void deniedPermissionShowsNoticeThatOpensSettingsOrQuits() throws Exception
    {
        // With the phone permission denied in the shadow application, the app finds it not granted
        // at launch, so Dexter asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity pIntro = CTestHost.launch();
        denyPhonePermission();
        Dialog pNotice = ShadowDialog.getLatestDialog();
        assertTrue(textOf(pNotice.getWindow().getDecorView()).contains("권한을 설정 하시겠습니까?"));
        click(pNotice, R.id.notice_ok_button);
        // OK must start settings for a result; getNextStartedActivityForResult returns null after
        // a plain start, and reading .intent would then throw.
        Intent pSettings = shadowOf(pIntro).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pSettings.getAction());
        // The data URI names this app's own package, so settings opens its details page.
        assertEquals("package:com.fenlelio.core", pSettings.getDataString());

        // Coming back from settings with the permission still denied makes Dexter ask again, so
        // the denial is played a second time before cancel is tested.
        shadowOf(pIntro).receiveResult(pSettings, Activity.RESULT_CANCELED, null);
        denyPhonePermission();
        click(ShadowDialog.getLatestDialog(), R.id.notice_cancel_button);
        assertTrue(pIntro.isFinishing());
    }

    /** Job 2: a device the backend knows as certified goes straight to the main screen. */
    @Test public void certifiedDeviceGoesToMain() throws Exception
    {
        // The device is certified before launch, so the intro's check finds it already known.
        certify(m_sDevice);
        Activity pIntro = CTestHost.launch();
        waitForStarted(CMainActivity.class);
        // Starting main is not enough: the intro itself must finish within 2 s.
        assertTrue(CTestHost.waitUntil(pIntro::isFinishing, 2000));
    }

    /** Jobs 2 and 3: a new device gets the certification notice; its links lead on. */
    @Test public void newDeviceGetsNoticeWhoseLinksLeadOn() throws Exception
    {
        CTestHost.launch();
        // No certify call comes first, so the device is new and the certification notice must
        // appear; up to 10 s is allowed.
        assertTrue(CTestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CCertificationNoticeDialog, 10000));
        Dialog pNotice = ShadowDialog.getLatestDialog();

        // The terms link opens CTermsActivity while the notice stays open, which is why the same
        // pNotice is clicked again next.
        click(pNotice, R.id.dialog_certification_notice_terms_button);
        waitForStarted(CTermsActivity.class);

        click(pNotice, R.id.dialog_certification_notice_confirm_button);
        // A short idle lets confirm replace the notice with the certification dialog before the
        // latest dialog is checked.
        CTestHost.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CCertificationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 4: three tabs, each showing its own terms text. */
    @Test public void termsShowThreeTabsOfText() throws Exception
    {
        // The terms activity is started on its own, without going through the intro.
        CTermsActivity pTerms = CTestHost.start(new Intent(RuntimeEnvironment.getApplication(), CTermsActivity.class));
        TabLayout pTabs = pTerms.findViewById(R.id.activity_terms_tab_layout);
        ViewPager pPager = pTerms.findViewById(R.id.activity_terms_view_pager);
        assertEquals(3, pTabs.getTabCount());
        // Titles and raw files are paired with tabs by index: tab i must show pTitles[i] and the
        // text of pRaw[i].
        String[] pTitles = {"서비스", "개인정보", "위치 서비스"};
        int[] pRaw = {R.raw.terms_01, R.raw.terms_02, R.raw.terms_03};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(pTitles[i], pTabs.getTabAt(i).getText().toString());
            // false turns off smooth scrolling, and the 50 ms idle lets the pager create the
            // page's view before it is read.
            pPager.setCurrentItem(i, false);
            CTestHost.idleFor(50);
            TextView pText = ((androidx.fragment.app.FragmentPagerAdapter) pPager.getAdapter()).getItem(i).getView().findViewById(R.id.fragment_terms_text_view);
            String sExpected = com.daywalker.toolbox.Ulit.Result.CResultFile.getFileText(pTerms, pRaw[i]);
            // Requiring more than 20 characters stops the test from passing when the file and the
            // view are both empty.
            assertTrue(sExpected.length() > 20);
            assertEquals(sExpected, pText.getText().toString());
        }

        // Recreated by the system (rotation, process restore), each tab still has its text.
        CTermsActivity pAgain = org.robolectric.Robolectric.buildActivity(CTermsActivity.class).setup().recreate().get();
        // recreate rebuilds the activity and its fragments; the new pager's first child must still
        // show the first terms file.
        ViewPager pAgainPager = pAgain.findViewById(R.id.activity_terms_view_pager);
        CTestHost.idleFor(50);
        assertEquals(com.daywalker.toolbox.Ulit.Result.CResultFile.getFileText(pAgain, R.raw.terms_01),
                ((TextView) pAgainPager.getChildAt(0).findViewById(R.id.fragment_terms_text_view)).getText().toString());
    }

    /**
     * Set by openCertificationDialog and read by the error test, which checks that cancel finishes
     * this intro.
     */
    private Activity m_pIntro;

    /**
     * Launches the intro, waits for the notice and confirms it; the cast throws if anything other
     * than the certification dialog was shown last.
     */
    private CCertificationDialog openCertificationDialog() throws Exception
    {
        m_pIntro = CTestHost.launch();
        assertTrue(CTestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CCertificationNoticeDialog, 10000));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_certification_notice_confirm_button);
        CTestHost.idleFor(50);
        return (CCertificationDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Replaces the whole text of the field nID in pDialog; the field must be an EditText or the
     * cast throws.
     */
    private static void type(Dialog pDialog, int nID, String sText)
    {
        ((EditText) pDialog.findViewById(nID)).setText(sText);
    }

    /** Job 5: code sent, entered and verified, then confirmed with the backend: main screen. */
    @Test public void phoneCertificationLeadsToMain() throws Exception
    {
        CCertificationDialog pDialog = openCertificationDialog();
        // An eleven-digit number starting with 010, the form the dialog accepts here.
        type(pDialog, R.id.dialog_certification_phone_number_edit_text, "01012345678");
        click(pDialog, R.id.dialog_certification_phone_number_button);
        // Sending is asynchronous, so the test polls for the sent toast rather than reading it at
        // once.
        assertTrue(CTestHost.waitUntil(() -> "인증번호를 전송 했습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // The code entered is the one the phone auth provider last sent, so verification must
        // succeed.
        type(pDialog, R.id.dialog_certification_send_number_edit_text, PhoneAuthProvider.getLastSentCode());
        click(pDialog, R.id.dialog_certification_send_number_button);
        assertTrue(CTestHost.waitUntil(() -> "인증이 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Confirm comes only after the verified toast; main must start and the member store must
        // report certification.
        click(pDialog, R.id.dialog_certification_confirm_button);
        waitForStarted(CMainActivity.class);
        assertTrue(CMemberStory.getInstance().isCertification());
        // The backend now answers 1 for this device; the error test expects 0 after its failed
        // attempts.
        assertEquals(1, call(m_sDevice, "POST", "user/checkPhoneNumber", java.util.Map.of("deviceId", m_sDevice)).get("responseCode").getAsInt());
    }

    /** Job 5's error paths: each gives its toast and nothing goes to the backend; cancel quits. */
    @Test public void certificationErrorsGiveToastsAndCancelQuits() throws Exception
    {
        CCertificationDialog pDialog = openCertificationDialog();
        for (int i = 0; i < 6; i++)
            click(pDialog, R.id.dialog_certification_auto_event_button);
        // Confirm with nothing entered is refused with a toast asking for the contact.
        click(pDialog, R.id.dialog_certification_confirm_button);
        assertEquals("연락처를 입력하세요", ShadowToast.getTextOfLatestToast());

        // Sending with an empty phone field gives its own toast.
        click(pDialog, R.id.dialog_certification_phone_number_button);
        assertEquals("휴대폰 번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
        // A number with the wrong prefix and one that is too short both give the same wrong-number
        // toast.
        for (String sBad : new String[]{"0201234567", "01"})
        {
            type(pDialog, R.id.dialog_certification_phone_number_edit_text, sBad);
            click(pDialog, R.id.dialog_certification_phone_number_button);
            assertEquals("잘못된 번호로 전송 하셨습니다.", ShadowToast.getTextOfLatestToast());
            // Resetting between tries keeps the second assertion from passing on the first try's
            // toast.
            ShadowToast.reset();
        }
        // Verifying with an empty code field gives the enter-code toast.
        click(pDialog, R.id.dialog_certification_send_number_button);
        assertEquals("인증번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
        type(pDialog, R.id.dialog_certification_send_number_edit_text, "000000");
        click(pDialog, R.id.dialog_certification_send_number_button);
        // A code entered before any was sent is refused with a toast saying one must be received
        // first.
        assertEquals("인증번호를 받으셔야 합니다.", ShadowToast.getTextOfLatestToast());

        type(pDialog, R.id.dialog_certification_phone_number_edit_text, "01012345678");
        click(pDialog, R.id.dialog_certification_phone_number_button);
        assertTrue(CTestHost.waitUntil(() -> "인증번호를 전송 했습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Picks a code certain to differ from the one sent: 111111 if 000000 was sent, otherwise
        // 000000.
        String sWrong = PhoneAuthProvider.getLastSentCode().equals("000000") ? "111111" : "000000";
        type(pDialog, R.id.dialog_certification_send_number_edit_text, sWrong);
        click(pDialog, R.id.dialog_certification_send_number_button);
        assertTrue(CTestHost.waitUntil(() -> "입력한 인증번호가 잘못되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After a failed verification, confirm is still refused with the not-certified toast.
        click(pDialog, R.id.dialog_certification_confirm_button);
        assertEquals("휴대폰 인증을 받지 못했습니다.", ShadowToast.getTextOfLatestToast());

        click(pDialog, R.id.dialog_certification_cancel_button);
        assertTrue(CTestHost.waitUntil(() -> !pDialog.isShowing(), 2000));
        // Cancel closes the dialog and finishes the intro that m_pIntro holds.
        assertTrue(m_pIntro.isFinishing());
        // The backend still answers 0, so none of the failed steps certified the device.
        assertEquals(0, call(m_sDevice, "POST", "user/checkPhoneNumber", java.util.Map.of("deviceId", m_sDevice)).get("responseCode").getAsInt());
    }
}

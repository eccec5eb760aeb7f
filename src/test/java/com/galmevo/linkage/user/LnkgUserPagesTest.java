/*
 * Exercises the linkage account pages: register, login, password retrieval, and e-mail bind,
 * rebind and unbind. Each page is built from a real intent against the library's cloud, which
 * writes its outgoing mail to a file under target. Cloud actions are followed by settle, or by
 * until when the answer arrives on another thread, and codes and new passwords are read back from
 * that file with mailed. The singletons are reset around every test, and lm is fetched again after
 * each reset so it is never a previous test's instance.
 */
package com.galmevo.linkage.user;

import static com.galmevo.linkage.datas.LinkageTestSupport.settle;
import static com.galmevo.linkage.datas.LinkageTestSupport.tapStartRow;
import static com.galmevo.linkage.datas.LinkageTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LinkageTestSupport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The linkage account pages, through the stand-in cloud, its outbox and its web service. */
@RunWith(RobolectricTestRunner.class)
public class LnkgUserPagesTest {
    /**
     * Fetched in freshStart after the reset, so it always refers to the instance of the current
     * test.
     */
    LinkageManager lm;

    @Before
    public void freshStart() throws Exception {
        LinkageTestSupport.resetSingletons();
        lm = LinkageManager.getInstance();
    }

    @After
    public void reset() throws Exception {
        LinkageTestSupport.resetSingletons();
    }

    /** The last mail of the stand-in cloud's outbox to this address: the number it gives. */
    static String mailed(String to, int digits) throws Exception {
        // The outbox lives under the basedir system property, or the working directory when that
        // is unset.
        File outbox = new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/linkage-outbox.txt");
        String text = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
        // The search starts at the last To: line for the address, so an earlier mail to it is
        // ignored. If no mail went there, lastIndexOf gives -1 and substring throws. The number is
        // what follows is: 6 digits for a code, 8 for a new password.
        Matcher m = Pattern.compile("is (\\d{" + digits + "})").matcher(text.substring(text.lastIndexOf("To: " + to + "\n")));
        assertTrue(m.find());
        return m.group(1);
    }

    static <T extends Activity> T open(Class<T> page, Intent intent) {
        // The intent's target class is checked first, so a wrong start fails with both class names
        // instead of building the wrong page.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * A ClearableLinedEditText wraps its EditText; every other field is cast to EditText directly.
     */
    static void type(Activity page, int field, String text) {
        View v = page.findViewById(field);
        (v instanceof ClearableLinedEditText ? ((ClearableLinedEditText) v).getEditText() : (EditText) v).setText(text);
    }

    static String text(Activity page, int id) {
        View v = page.findViewById(id);
        // The same unwrapping applies when reading. Labels and buttons are read as TextView, which
        // Button extends.
        return (v instanceof ClearableLinedEditText ? ((ClearableLinedEditText) v).getEditText() : (TextView) v)
                .getText().toString();
    }

    static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static void assertToast(int res) {
        assertEquals(str(res), ShadowToast.getTextOfLatestToast());
    }

    /** Binds the e-mail address to the logged-in account as the bind page does, with the mailed code. */
    static void bind(String email) throws Exception {
        // Asks the cloud to mail a code for the address, settles so the mail reaches the outbox,
        // then verifies with the 6-digit code parsed as an int.
        assertEquals(0, CLib.ClLaVerifyCodeQuery((byte) 0, (byte) 1, "AirPlug", email));
        settle();
        assertEquals(0, CLib.ClLaVerifyCodeVerify(Integer.parseInt(mailed(email, 6))));
        settle();
    }

    @Test
    public void registerNeedsAllFieldsRefusesAMismatchOrALongNameAndLogsTheNewAccountIn() throws Exception {
        // One account is logged in first; the test checks that registering a second one switches
        // to it.
        LinkageTestSupport.login("ann");
        LnkgUserRegisterActivity page = open(LnkgUserRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LnkgUserRegisterActivity.class));
        Button register = (Button) page.findViewById(R.id.btn_lnkg_register_register);
        type(page, R.id.et_lnkg_register_user_name, "bob");
        type(page, R.id.et_lnkg_register_passwd, "pw");
        // The register button is enabled only once the name and both passwords are filled in.
        assertFalse(register.isEnabled());
        type(page, R.id.et_lnkg_register_passwd_confirm, "px");
        assertTrue(register.isEnabled());
        register.performClick();
        assertToast(R.string.info_phone_input_not_same);
        type(page, R.id.et_lnkg_register_passwd_confirm, "pw");
        // A 16-character name is refused locally with the too-long toast, before anything reaches
        // the cloud.
        type(page, R.id.et_lnkg_register_user_name, "bob-is-too-long!");
        register.performClick();
        assertToast(R.string.common_name_too_long);

        type(page, R.id.et_lnkg_register_user_name, "bob");
        register.performClick();
        // While the request waits the button takes no taps.
        assertFalse(register.isClickable());
        // back closes the wait, and the button takes a tap again
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(register.isClickable());
        // The registration then completes: the new account is logged in, and the page closes and
        // starts the linkage page.
        settle();
        assertEquals("bob", lm.getUserName());
        assertTrue(page.isFinishing());
        assertEquals(LinkageTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringWithNoAccountLoggedInOrATakenNameStaysLoggedOut() throws Exception {
        // The account is created but never logged in, so the register page runs with nobody logged
        // in.
        assertEquals(0, lm.userCreate("ann", "pw"));
        settle();
        for (String name : new String[] {"ann", "bob"}) {
            LnkgUserRegisterActivity page = open(LnkgUserRegisterActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LnkgUserRegisterActivity.class));
            type(page, R.id.et_lnkg_register_user_name, name);
            type(page, R.id.et_lnkg_register_passwd, "pw");
            type(page, R.id.et_lnkg_register_passwd_confirm, "pw");
            page.findViewById(R.id.btn_lnkg_register_register).performClick();
            settle();
            // A taken name shows account-exists and leaves the page open. A new name shows success
            // and closes the page, but starts nothing and logs nobody in.
            assertToast(name.equals("ann") ? R.string.linkage_err_account_exist : R.string.linkage_user_register_success);
            assertEquals(!name.equals("ann"), page.isFinishing());
            assertNull(shadowOf(page).getNextStartedActivity());
        }
        assertNull(lm.getUserName());
    }

    @Test
    public void loginFromTheStartRowRefusesAWrongPasswordOpensTheLinkagePageAndItsLinks() throws Exception {
        assertEquals(0, lm.userCreate("ann", "pw"));
        settle();
        // Logged out, the start's Linkage row opens the login page.
        LnkgUserLoginActivity page = open(LnkgUserLoginActivity.class, tapStartRow(R.string.linkage_title));
        Button login = (Button) page.findViewById(R.id.btn_lnkg_login_login);
        type(page, R.id.et_lnkg_login_user_name, "ann");
        // Login stays disabled until a password is typed too.
        assertFalse(login.isEnabled());
        type(page, R.id.et_lnkg_login_passwd, "wrong");
        login.performClick();
        settle();
        assertToast(R.string.linkage_err_password);
        assertFalse(page.isFinishing());

        // The retrieve link starts its page without closing the login page.
        page.findViewById(R.id.tv_lnkg_login_retrieve_pwd).performClick();
        assertEquals(LnkgUserRetrievePwdActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        type(page, R.id.et_lnkg_login_passwd, "pw");
        login.performClick();
        settle();
        assertTrue(page.isFinishing());
        assertEquals(LinkageTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Once logged in, the same start row leads straight to the linkage page.
        assertEquals(LinkageTabActivity.class.getName(), tapStartRow(R.string.linkage_title).getComponent().getClassName());

        page = open(LnkgUserLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LnkgUserLoginActivity.class));
        page.findViewById(R.id.tv_lnkg_login_register).performClick();
        // The register link starts the register page and closes the login page.
        assertEquals(LnkgUserRegisterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void retrievePasswordMailsANewOneForTheAccountsBoundAddress() throws Exception {
        LinkageTestSupport.login("ann");
        // A bound address is needed: the reset mails the new password to it.
        bind("ann@example.com");
        LnkgUserRetrievePwdActivity page = open(LnkgUserRetrievePwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LnkgUserRetrievePwdActivity.class));
        Button reset = (Button) page.findViewById(R.id.btn_lnkg_retrieve_pwd_reset);
        type(page, R.id.et_lnkg_retrieve_pwd_user_name, "ann");
        assertFalse(reset.isEnabled());
        // An address without a dotted domain is refused locally with the invalid-email toast.
        type(page, R.id.et_lnkg_retrieve_pwd_mail, "ann@example");
        reset.performClick();
        assertToast(R.string.linkage_bind_email_invalid_email);

        type(page, R.id.et_lnkg_retrieve_pwd_mail, "ann@example.com");
        reset.performClick();
        // The cloud's answer arrives on another thread, so the test waits with until rather than
        // settle.
        until(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result carries the account name, so the caller can fill it back in.
        assertEquals("ann", shadowOf(page).getResultIntent().getStringExtra("resetInputName"));
        lm.userLogout("ann");
        settle();
        // The 8-digit password read from the mail replaces the old one.
        lm.userLogin("ann", mailed("ann@example.com", 8));
        settle();
        assertEquals("ann", lm.getUserName());
    }

    @Test
    public void retrievePasswordShowsTheServersOtherResults() throws Exception {
        LinkageTestSupport.login("ann");
        bind("ann@example.com");
        // a wrong address, then the right one (the page closes), then the right one again too soon
        String[] emails = {"bob@example.com", "ann@example.com", "ann@example.com"};
        // A 0 entry means no toast is expected and the page closes.
        int[] messages = {R.string.linkage_retrieve_param_error, 0, R.string.linkage_retrieve_too_often};
        for (int i = 0; i < emails.length; i++) {
            LnkgUserRetrievePwdActivity page = open(LnkgUserRetrievePwdActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LnkgUserRetrievePwdActivity.class));
            type(page, R.id.et_lnkg_retrieve_pwd_user_name, "ann");
            type(page, R.id.et_lnkg_retrieve_pwd_mail, emails[i]);
            page.findViewById(R.id.btn_lnkg_retrieve_pwd_reset).performClick();
            int message = messages[i];
            if (message == 0) {
                until(page::isFinishing);
            } else {
                // The toast is awaited by its text, because the answer comes on another thread.
                until(() -> str(message).equals(ShadowToast.getTextOfLatestToast()));
                // After a refusal the reset button takes a tap again and the page stays open.
                assertTrue(page.findViewById(R.id.btn_lnkg_retrieve_pwd_reset).isEnabled());
                assertFalse(page.isFinishing());
            }
        }
    }

    @Test
    public void bindAnEmailWithTheMailedCodeSeeItInBindInfoAndUnbindIt() throws Exception {
        LinkageTestSupport.login("ann");
        // The start's e-mail row opens the bind info page, which offers bind and keeps unbind
        // disabled while nothing is bound.
        LnkgUserBindInfoActivity info = open(LnkgUserBindInfoActivity.class, tapStartRow(R.string.lnkg_account_email));
        assertEquals(str(R.string.linkage_bind_email), text(info, R.id.btn_lnkg_user_bind_change));
        assertFalse(info.findViewById(R.id.btn_lnkg_user_bind_unbind).isEnabled());

        info.findViewById(R.id.btn_lnkg_user_bind_change).performClick();
        LnkgUserBindEmailActivity bindPage = open(LnkgUserBindEmailActivity.class, shadowOf(info).getNextStartedActivity());
        type(bindPage, R.id.et_lnkg_bind_email_address, "ann@example.com");
        bindPage.findViewById(R.id.tv_lnkg_bind_email_get_ver_code).performClick();
        settle();
        assertToast(R.string.linkage_bind_email_send_email);
        // After a code is sent, the link shows the wait time and stays disabled until it ends.
        assertEquals("Again in 5 min", text(bindPage, R.id.tv_lnkg_bind_email_get_ver_code));
        assertFalse(bindPage.findViewById(R.id.tv_lnkg_bind_email_get_ver_code).isEnabled());
        // A 5-digit code is refused locally before anything is sent.
        type(bindPage, R.id.et_lnkg_bind_email_ver_code, "12345");
        bindPage.findViewById(R.id.btn_lnkg_bind_email_bind).performClick();
        assertToast(R.string.linkage_bind_email_invalid_code);
        type(bindPage, R.id.et_lnkg_bind_email_ver_code, mailed("ann@example.com", 6));
        bindPage.findViewById(R.id.btn_lnkg_bind_email_bind).performClick();
        settle();
        // Binding closes both the bind page and the info page under it, and the bind page starts a
        // fresh info page.
        assertTrue(bindPage.isFinishing());
        assertTrue(info.isFinishing());

        info = open(LnkgUserBindInfoActivity.class, shadowOf(bindPage).getNextStartedActivity());
        assertEquals("Bound e-mail: ann@example.com", text(info, R.id.tv_lnkg_user_bind_desc));
        assertEquals(str(R.string.linkage_bind_email_change), text(info, R.id.btn_lnkg_user_bind_change));
        info.findViewById(R.id.btn_lnkg_user_bind_unbind).performClick();
        // Unbind asks first; the positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        settle();
        assertEquals(str(R.string.linkage_bind_email_unbind_success), text(info, R.id.tv_lnkg_user_bind_desc));
        assertEquals(View.GONE, info.findViewById(R.id.btn_lnkg_user_bind_unbind).getVisibility());
        // After unbinding, the library's misc info holds no bound e-mail.
        assertNull(CLib.ClLaMiscInfoGet().epb_info);
    }

    @Test
    public void theCodeCountdownGoesOnWhenThePageIsOpenedAgainAndEnds() throws Exception {
        LinkageTestSupport.login("ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LnkgUserBindEmailActivity.class);
        ActivityController<LnkgUserBindEmailActivity> first = Robolectric.buildActivity(LnkgUserBindEmailActivity.class, intent).setup();
        type(first.get(), R.id.et_lnkg_bind_email_address, "ann@example.com");
        first.get().findViewById(R.id.tv_lnkg_bind_email_get_ver_code).performClick();
        settle();
        // idleFor moves the main looper's clock on one minute, so the countdown falls by one
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("Again in 4 min", text(first.get(), R.id.tv_lnkg_bind_email_get_ver_code));
        first.pause().stop().destroy();
        // two minutes later
        Config.getInstance().setLnkgUserBindEmailTime("ann", System.currentTimeMillis() - 121000);

        LnkgUserBindEmailActivity again = open(LnkgUserBindEmailActivity.class, intent);
        TextView link = (TextView) again.findViewById(R.id.tv_lnkg_bind_email_get_ver_code);
        // The reopened page also fills in the address the code was asked for.
        assertEquals("ann@example.com", text(again, R.id.et_lnkg_bind_email_address));
        assertEquals("Again in 1 min", link.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // When the wait ends, the link offers a new code and is enabled again; a second request
        // shows the send-again toast.
        assertEquals(str(R.string.linkage_bind_email_get_code_again), link.getText().toString());
        assertTrue(link.isEnabled());
        link.performClick();
        settle();
        assertToast(R.string.linkage_bind_email_send_email_again);
    }

    @Test
    public void aCodeAskedForBeforeThePageWasLeftBindsItsAddressOnceThePageIsBack() throws Exception {
        LinkageTestSupport.login("ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LnkgUserBindEmailActivity.class);
        ActivityController<LnkgUserBindEmailActivity> first = Robolectric.buildActivity(LnkgUserBindEmailActivity.class, intent).setup();
        type(first.get(), R.id.et_lnkg_bind_email_address, "ann@example.com");
        first.get().findViewById(R.id.tv_lnkg_bind_email_get_ver_code).performClick();
        settle();
        first.pause().stop().destroy();

        // The code asked for on the first page still binds the address on the reopened one.
        LnkgUserBindEmailActivity again = open(LnkgUserBindEmailActivity.class, intent);
        type(again, R.id.et_lnkg_bind_email_ver_code, mailed("ann@example.com", 6));
        again.findViewById(R.id.btn_lnkg_bind_email_bind).performClick();
        settle();
        assertTrue(again.isFinishing());
        assertEquals("ann@example.com", LnkgUserInfoCache.getLnkgUserEmail());
    }

    @Test
    public void theCloudsRefusalsOfAnAddressOrCodeShowTheirMessages() throws Exception {
        LinkageTestSupport.login("ann");
        bind("ann@example.com");
        LnkgUserBindEmailActivity page = open(LnkgUserBindEmailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LnkgUserBindEmailActivity.class));
        TextView link = (TextView) page.findViewById(R.id.tv_lnkg_bind_email_get_ver_code);
        type(page, R.id.et_lnkg_bind_email_address, "ann@example.com");
        link.performClick();
        settle();
        // The address already bound is refused with the same-email toast, and the link stays
        // enabled.
        assertToast(R.string.linkage_bind_email_same_email);
        assertTrue(link.isEnabled());

        type(page, R.id.et_lnkg_bind_email_address, "ann.new@example.com");
        link.performClick();
        settle();
        // Picks a code sure to differ from the mailed one: 000000, or 000001 when the mail holds
        // 000000.
        type(page, R.id.et_lnkg_bind_email_ver_code, "000000".equals(mailed("ann.new@example.com", 6)) ? "000001" : "000000");
        page.findViewById(R.id.btn_lnkg_bind_email_bind).performClick();
        settle();
        assertToast(R.string.linkage_bind_email_ver_code_invalid);
        // A wrong code is refused by the cloud, and the bind button stays enabled for another try.
        assertTrue(page.findViewById(R.id.btn_lnkg_bind_email_bind).isEnabled());

        lm.userLogout("ann");
        settle();
        // A different account now asks for the first account's address, which is already bound
        // elsewhere.
        LinkageTestSupport.login("bob");
        type(page, R.id.et_lnkg_bind_email_address, "ann@example.com");
        link.performClick();
        settle();
        assertToast(R.string.linkage_bind_email_binded);
    }
}

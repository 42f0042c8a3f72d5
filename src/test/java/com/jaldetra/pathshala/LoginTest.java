package com.jaldetra.pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    static loginact open() {
        return Robolectric.buildActivity(loginact.class).setup().get();
    }

    static void logIn(loginact login, String mobile, String password) {
        ((EditText) view(login, R.id.editText)).setText(mobile);
        ((EditText) view(login, R.id.edittextPWD)).setText(password);
        view(login, R.id.button3).performClick();
        idle();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensHome() throws Exception {
        loginact login = open();
        logIn(login, "9876543210", "wrong");
        assertEquals("INVALID CREDENTIALS OR EMAIL NOT VERIFIED", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "9876543210", "pass123");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BottomNavigation.class.getName(), next.getComponent().getClassName());
        assertEquals("1", global.m_id);
        assertTrue(topics().contains("abc"));
        assertTrue(login.isFinishing());
        assertFalse(backend.log.toString(), backend.log.toString().contains("pwd="));
    }

    @Test
    public void forgotPasswordChecksTheMobileThenSendsIt() {
        loginact login = open();
        EditText mobile = view(login, R.id.editText);
        mobile.setText("987654321");
        view(login, R.id.textView26).performClick();
        assertEquals("PLEASE ENTER VALID MOBILE NUMBER", mobile.getError().toString());

        String[][] cases = {
                {"9000000000", "MOBILE NOT REGISTERED."},
                {"9123456789", "ACCOUNT NOT VERIFIED BY ADMIN."},
                {"9876543210", "PASSWORD HAS BEEN SENT TO YOUR MOBILE NUMBER"}};
        for (String[] c : cases) {
            mobile.setText(c[0]);
            view(login, R.id.textView26).performClick();
            idle();
            idle();
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void forgotPasswordShowsAFailedRequestAsAnError() throws Exception {
        String error = "AN ERROR OCCURED.PLEASE TRY AGAIN AFTER SOME TIME";
        loginact login = open();
        ((EditText) view(login, R.id.editText)).setText("9876543210");
        holdTasks();
        view(login, R.id.textView26).performClick();
        runHeld();
        idle();
        runHeld();
        idle();
        assertEquals("PASSWORD HAS BEEN SENT TO YOUR MOBILE NUMBER", ShadowToast.getTextOfLatestToast());

        int port = backend.port();
        backend.stop();
        ShadowToast.reset();
        view(login, R.id.textView26).performClick();
        runHeld();
        idle();
        assertEquals("the check failed after one that passed", error, ShadowToast.getTextOfLatestToast());

        backend = BackendServer.start(port);
        view(login, R.id.textView26).performClick();
        runHeld();
        idle();
        backend.stop();
        runHeld();
        idle();
        assertEquals("the sending failed", error, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        loginact fresh = open();
        ((EditText) view(fresh, R.id.editText)).setText("9876543210");
        view(fresh, R.id.textView26).performClick();
        runHeld();
        idle();
        assertEquals("the first check failed", error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberMeFillsTheNextLoginUntilLogOut() {
        loginact login = open();
        ((CheckBox) view(login, R.id.checkBox)).setChecked(true);
        logIn(login, "9876543210", "pass123");

        loginact again = open();
        assertEquals("9876543210", ((EditText) view(again, R.id.editText)).getText().toString());
        assertEquals("pass123", ((EditText) view(again, R.id.edittextPWD)).getText().toString());

        BottomNavigation home = HomeTest.openHome();
        HomeTest.logOut(home);

        loginact afterLogOut = open();
        assertEquals("", ((EditText) view(afterLogOut, R.id.editText)).getText().toString());
        assertEquals("", ((EditText) view(afterLogOut, R.id.edittextPWD)).getText().toString());
    }
}

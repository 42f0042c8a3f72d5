package com.jaldetra.pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    static Register openFromLogin() {
        loginact login = LoginTest.open();
        view(login, R.id.textView7).performClick();
        return Robolectric.buildActivity(Register.class, started(login)).setup().get();
    }

    static void fill(Register form, String mobile) {
        int[] fields = {R.id.editText2, R.id.editText3, R.id.editText7, R.id.editText4, R.id.editText5, R.id.editText9, R.id.editText8, R.id.editText6};
        String[] values = {"Meena Doshi", "meena@example.com", "Kanti Doshi", "meena55", mobile, "34", "Surat", "7 Ring Road"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) view(form, fields[i])).setText(values[i]);
        }
    }

    @Test
    public void registerChecksTheFormThenCreatesTheAccountOnce() throws Exception {
        Register form = openFromLogin();
        view(form, R.id.button5).performClick();
        assertEquals("PLEASE ENTER NAME", ((EditText) view(form, R.id.editText2)).getError().toString());

        fill(form, "9000012345");
        view(form, R.id.button5).performClick();
        assertEquals("PLEASE SELECT IMAGE", ShadowToast.getTextOfLatestToast());

        pickPhoto(form, R.id.imageView2);
        view(form, R.id.button5).performClick();
        idle();
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(mail.isShowing());
        assertTrue(mail.findViewById(R.id.button6) != null);
        assertEquals(android.util.Base64.decode(form.imageu, android.util.Base64.DEFAULT).length,
                fetch("/profileimages/" + form.groupid + ".jpg").length);

        Register again = openFromLogin();
        fill(again, "9000012345");
        pickPhoto(again, R.id.imageView2);
        view(again, R.id.button5).performClick();
        idle();
        assertEquals("MOBILE ALREADY REGISTERED", ((EditText) view(again, R.id.editText5)).getError().toString());
    }
}

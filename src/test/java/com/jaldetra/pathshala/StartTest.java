package com.jaldetra.pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the launcher opens the login screen. Run alone, it prints what that screen shows. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensLoginForm() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jaldetra.pathshala");
        assertEquals(loginact.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(loginact.class, launch).setup().get();
        String shown = screen(activity.getWindow().getDecorView());
        System.out.println("Screen of " + launch.getComponent().getShortClassName() + ":\n" + shown);
        assertTrue(shown, shown.contains("field: [Mobile number]\nfield: [Password]\ncheckbox: Remember me\nbutton: LOGIN"));
    }
}

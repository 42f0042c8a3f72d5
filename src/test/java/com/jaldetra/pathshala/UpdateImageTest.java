package com.jaldetra.pathshala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdateImageTest extends AppTest {

    @Test
    public void pickedPhotoIsUploadedAndServedBack() throws Exception {
        BottomNavigation home = HomeTest.openHome();
        HomeTest.select(home, R.id.navigation_notifications);
        home.fragment3.getView().findViewById(R.id.imageView22).performClick();
        UpdateImage update = Robolectric.buildActivity(UpdateImage.class, started(home)).setup().get();

        view(update, R.id.buttonUpdate).performClick();
        assertEquals("PLEASE SELECT IMAGE", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());

        pickPhoto(update, R.id.imageViewUpdate);
        view(update, R.id.buttonUpdate).performClick();
        idle();
        assertTrue(update.isFinishing());
        assertArrayEquals(Base64.decode(update.imageu, Base64.DEFAULT), fetch("/profileimages/1.jpg"));
    }
}

/*
 * Drives BottomNavigation through its home, meetings, sutra and profile tabs, including chat,
 * photo, password change and log out. openHome builds the activity and idles the main looper so
 * each tab's downloads have shown their results. select and logOut act as a user would and idle
 * afterwards, so the asserts that follow see the settled screen.
 */
package com.jaldetra.pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The four tabs of BottomNavigation, as member 1 sees them. */
public class HomeTest extends AppTest {

    static BottomNavigation openHome() {
        global.m_id = "1";
        BottomNavigation home = Robolectric.buildActivity(BottomNavigation.class).setup().get();
        idle();
        return home;
    }

    static void select(BottomNavigation home, int item) {
        // Selecting an item switches tabs; idle() then runs whatever results that tab's loading
        // posts back.
        home.navView.setSelectedItemId(item);
        idle();
    }

    static void logOut(BottomNavigation home) {
        select(home, R.id.navigation_notifications);
        home.fragment3.getView().findViewById(R.id.cardViewLogOut).performClick();
        // Confirms the log-out dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void homeTabShowsCategoriesPostsAndSlider() {
        BottomNavigation home = openHome();
        homefragment tab = (homefragment) home.fragment0;
        // Three slider images, each a URL ending in its file path.
        assertEquals(3, tab.imagelist.size());
        assertTrue(tab.imagelist.get(0).endsWith("/blogimages/slide1.jpg"));

        View sutra = row(tab.recyclerViewMain, 0);
        assertEquals("Pratikraman Sutra", text(sutra, R.id.textView20));
        assertEquals("Katha", text(row(tab.recyclerViewMain, 2), R.id.textView20));
        RecyclerView posts = sutra.findViewById(R.id.recyclerViewSub);
        // The first category holds five posts.
        assertEquals(5, posts.getAdapter().getItemCount());

        View second = row(posts, 1);
        assertEquals("Panchindiya Sutra", text(second, R.id.textView12));
        second.performClick();
        Intent post = started(home);
        assertEquals(BlogActivity.class.getName(), post.getComponent().getClassName());
        // Tapping the second post opens BlogActivity with that post's id as the "pageid" extra.
        assertEquals("2", post.getStringExtra("pageid"));

        sutra.findViewById(R.id.textView22).performClick();
        assertEquals("Pratikraman Sutra", started(home).getStringExtra("catname"));

        // The meeting shortcut on the home tab switches to the meetings tab, fragment1.
        tab.getView().findViewById(R.id.imageViewMeet).performClick();
        idle();
        assertTrue(home.fragment1.isVisible());
        assertFalse(home.fragment0.isVisible());
    }

    @Test
    public void pullToRefreshReloadsTheHomeTabOnce() throws Exception {
        BottomNavigation home = openHome();
        homefragment tab = (homefragment) home.fragment0;
        // A list only 100 pixels tall can scroll, so the scroll below happens while the reload's
        // background work is held.
        lay(tab.recyclerViewMain, 1000, 100);
        holdTasks();
        pull(tab.swipeRefreshLayout);
        tab.recyclerViewMain.scrollBy(0, 600);
        runHeld();
        // The pull clears the rows at once, and the background work by itself must not put them
        // back.
        assertEquals("rows change on the main thread only", 0, tab.nestedAdapter.getItemCount());
        idle();
        assertEquals(3, tab.nestedAdapter.getItemCount());
        // Still three slider images, not six: the reload replaces the list rather than adding to
        // it.
        assertEquals(3, tab.imagelist.size());
    }

    @Test
    public void sliderStepsOnTheMainThreadUntilTheTabIsGone() throws Exception {
        global.m_id = "1";
        ActivityController<BottomNavigation> screen = Robolectric.buildActivity(BottomNavigation.class).setup();
        idle();
        homefragment tab = (homefragment) screen.get().fragment0;
        // The real timer is cancelled so that only this test moves the slider.
        tab.timer.cancel();
        int start = tab.position;
        // Runs one tick off the main thread, as a timer would; the position must not change until
        // idle() runs the step the tick posted.
        Thread timer = new Thread(tab.timerTask);
        timer.start();
        timer.join();
        assertEquals(start, tab.position);
        idle();
        assertEquals(start + 1, tab.position);

        screen.pause().stop().destroy();
        // Destroying the screen clears the tab's timer.
        assertNull(tab.timer);
    }

    @Test
    public void profileAnswerAfterTheScreenIsGoneIsDropped() throws Exception {
        global.m_id = "1";
        holdTasks();
        // The screen's background requests are held until the activity is destroyed. The test
        // passes if delivering their answers afterwards throws nothing.
        Robolectric.buildActivity(BottomNavigation.class).setup().pause().stop().destroy();
        runHeld();
        idle();
    }

    @Test
    public void meetingsTabListsEachMeetingWithDateAndTime() {
        BottomNavigation home = openHome();
        // navigation_home selects the meetings tab, fragment1.
        select(home, R.id.navigation_home);
        RecyclerView list = home.fragment1.getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second meeting row, with its title, date and time in textView8, textView5 and
        // textView9.
        View meeting = row(list, 1);
        assertEquals("Pathshala Annual Day", text(meeting, R.id.textView8));
        assertEquals("10-01-2027", text(meeting, R.id.textView5));
        assertEquals("05:00 PM", text(meeting, R.id.textView9));
    }

    @Test
    public void sutraTabListsGroupsThatOpenTheirCategory() {
        BottomNavigation home = openHome();
        select(home, R.id.navigation_dashboard);
        View tab = home.fragment2.getView();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        View stavan = row(list, 1);
        assertEquals("Stavan", text(stavan, R.id.textView8));
        stavan.performClick();
        Intent category = started(home);
        assertEquals(Category.class.getName(), category.getComponent().getClassName());
        assertEquals("Stavan", category.getStringExtra("catname"));

        // imageView5 leads back to the home tab and marks navigation_homeN as selected in the bar.
        tab.findViewById(R.id.imageView5).performClick();
        idle();
        assertTrue(home.fragment0.isVisible());
        assertFalse(home.fragment2.isVisible());
        assertEquals(R.id.navigation_homeN, home.navView.getSelectedItemId());
    }

    @Test
    public void profileTabShowsTheMemberAndChangesPassword() {
        BottomNavigation home = openHome();
        select(home, R.id.navigation_notifications);
        View tab = home.fragment3.getView();
        assertEquals("Asha Jain", text(tab, R.id.textView60));
        assertEquals("asha@example.com", text(tab, R.id.textView61));
        assertEquals("9876543210", text(tab, R.id.textView62));
        assertEquals("12 Main Road, Jaipur", text(tab, R.id.textView64));
        // The badge textViewcount is visible and shows the count 1.
        assertEquals(View.VISIBLE, home.textViewcount.getVisibility());
        assertEquals("1", home.textViewcount.getText().toString());

        tab.findViewById(R.id.cardViewOrder).performClick();
        assertEquals(ChatActivity.class.getName(), started(home).getComponent().getClassName());
        tab.findViewById(R.id.imageView22).performClick();
        assertEquals(UpdateImage.class.getName(), started(home).getComponent().getClassName());

        tab.findViewById(R.id.cardViewChangePwd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextTextPersonName2)).setText("newpass9");
        dialog.findViewById(R.id.button7).performClick();
        idle();
        // Saving a new password logs the member out: the login screen opens and global.m_id
        // returns to "0".
        assertEquals(loginact.class.getName(), started(home).getComponent().getClassName());
        assertEquals("0", global.m_id);
        // The backend's request log must not contain the new password as plain text.
        assertFalse(backend.log.toString(), backend.log.toString().contains("newpass9"));

        // After the change, the old password no longer logs in and the new one does.
        LoginTest.logIn(LoginTest.open(), "9876543210", "pass123");
        assertEquals("0", global.m_id);
        LoginTest.logIn(LoginTest.open(), "9876543210", "newpass9");
        assertEquals("1", global.m_id);
    }

    @Test
    public void logOutAsksFirstThenOpensLogin() throws Exception {
        BottomNavigation home = openHome();
        FirebaseMessaging.getInstance().subscribeToTopic("abc");
        select(home, R.id.navigation_notifications);
        home.fragment3.getView().findViewById(R.id.cardViewLogOut).performClick();
        // The negative button cancels the log out, so the screen stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.isFinishing());

        logOut(home);
        assertEquals(loginact.class.getName(), started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("0", global.m_id);
        // Logging out also unsubscribes from push topics, so "abc", subscribed above, must be
        // gone.
        assertFalse(topics().contains("abc"));
    }

    @Test
    public void tabsKeepTheirStateAndBackLeadsHomeThenOut() {
        BottomNavigation home = openHome();
        int[] items = {R.id.navigation_homeN, R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications};
        Fragment[] tabs = {home.fragment0, home.fragment1, home.fragment2, home.fragment3};
        View homeView = home.fragment0.getView();
        // Walks the tabs from last to first; after each selection, exactly the chosen tab is
        // visible.
        for (int i = items.length - 1; i >= 0; i--) {
            select(home, items[i]);
            for (int k = 0; k < tabs.length; k++) {
                assertEquals(k == i, tabs[k].isVisible());
            }
        }
        // The home tab's view is the same object after the round trip, so switching tabs keeps the
        // fragments instead of rebuilding them.
        assertTrue(homeView == home.fragment0.getView());

        select(home, R.id.navigation_dashboard);
        // Back from another tab returns to the home tab without finishing.
        home.onBackPressed();
        idle();
        assertTrue(home.fragment0.isVisible());
        assertFalse(home.isFinishing());

        // On the home tab, the first back only warns with a toast and the second finishes the
        // activity.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}

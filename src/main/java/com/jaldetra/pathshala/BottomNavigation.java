/*
 * Hosts four fragments in one container under a bottom navigation bar. All four are added once,
 * and a tab is changed by hiding the shown fragment and showing the chosen one, so each fragment
 * keeps its view and state. The field active records which fragment is shown, and the menu
 * listener, switchContent, showmeeting and onBackPressed all keep it up to date. A badge view is
 * inflated into the fourth menu item, and setupbadgecount sets its text. On the home fragment,
 * Back must be pressed twice within two seconds to exit; on any other tab it returns to home.
 */
package com.jaldetra.pathshala;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigation extends AppCompatActivity {

    private TextView mTextMessage;

    BottomNavigationView navView;
    TextView  textViewcount;

    final Fragment fragment0 = new homefragment();
    final Fragment fragment1 = new MeetingList();
    final Fragment fragment2 = new sutralist();
    final Fragment fragment3 = new profile();
    final FragmentManager fm = getSupportFragmentManager();
    /**
     * Must always name the fragment now visible, since every switch hides it before showing the
     * next one. It starts as fragment0 because that is the only fragment added without being
     * hidden.
     */
    Fragment active = fragment0;

    /**
     * Set by the first Back press on home and cleared 2000 ms later, so only a second press inside
     * that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draw an opaque, colored status bar
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        setContentView(R.layout.activity_bottom_navigation2);
        navView = findViewById(R.id.nav_view);
        mTextMessage = findViewById(R.id.message);

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The fragments are added in the order 3, 2, 1, 0 with tags "3" to "0", and every one
        // except fragment0 is hidden at once. The first screen is therefore home, and later tab
        // changes only toggle visibility instead of replacing fragments.
        fm.beginTransaction().add(R.id.maincontainer, fragment3, "3").hide(fragment3).commit();
        fm.beginTransaction().add(R.id.maincontainer, fragment2, "2").hide(fragment2).commit();
        fm.beginTransaction().add(R.id.maincontainer, fragment1, "1").hide(fragment1).commit();
        fm.beginTransaction().add(R.id.maincontainer, fragment0, "0").commit();
        // A null tint list lets the menu icons keep their own colors instead of a single tint.
        navView.setItemIconTintList(null);

        // Must run after navView is found, because setupbadge walks navView's child views.
        setupbadge();


    }
    public void setupbadge(){
        // Relies on the menu view being navView's first child and on the badge belonging to the
        // item at index 3, the fourth tab. The casts would fail if that structure differed.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navView.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(3);
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;

        // With attachToRoot true, the badge layout is added into the item view and inflate returns
        // the item view itself, so the lookup below searches that item.
        View badge = LayoutInflater.from(this).inflate(R.layout.badgelayout, itemView, true);
        textViewcount = badge.findViewById(R.id.notificationsbadge);

    }
    /**
     * A null count leaves the badge as it is, "0" hides it, and any other string is shown as
     * given; for example, "5" makes the badge visible with the text 5. Requires setupbadge to have
     * run first.
     */
    public void setupbadgecount(String count){
        if (count!=null){
            if (count.equals("0")){
                textViewcount.setVisibility(View.GONE);
            }
            else {
                textViewcount.setVisibility(View.VISIBLE);
                textViewcount.setText(count);
            }
        }

    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Menu ids map to fragments by position, not by name: navigation_homeN shows fragment0
            // and navigation_home shows fragment1. Returning true marks the item selected, and an
            // unknown id returns false so the selection does not change.
            switch (item.getItemId()) {
                case R.id.navigation_homeN:

                    fm.beginTransaction().hide(active).show(fragment0).commit();
                    active = fragment0;
                    return true;
                case R.id.navigation_home:
                    fm.beginTransaction().hide(active).show(fragment1).commit();
                    active = fragment1;
                    return true;
                case R.id.navigation_dashboard:
                    fm.beginTransaction().hide(active).show(fragment2).commit();
                    active = fragment2;
                    return true;
                case R.id.navigation_notifications:
                    fm.beginTransaction().hide(active).show(fragment3).commit();
                    active = fragment3;
                    return true;
            }
            return false;
        }
    };

    /**
     * setSelectedItemId also runs the menu listener, which repeats the same switch to fragment0
     * with active already set to it.
     */
    public void switchContent(){
        fm.beginTransaction().hide(active).show(fragment0).commit();
        active = fragment0;
        navView.setSelectedItemId(R.id.navigation_homeN);

    }

    public void showmeeting(){

        // The selection change runs the listener, which hides the old fragment, shows fragment1
        // and sets active; the assignment below sets the same value again.
        navView.setSelectedItemId(R.id.navigation_home);
        active = fragment1;

    }

    @Override
    public void onBackPressed() {

        if (active==fragment0) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // A Handler created with no argument posts to the current thread's looper, here the
            // main thread, so the flag is reset on the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
        else {
            // Selecting the home item runs the listener to switch fragments, so Back returns to
            // home instead of leaving the activity.
            navView.setSelectedItemId(R.id.navigation_homeN);
            active=fragment0;
        }
    }




}

/*
 * Runs the main screen: three text tabs drive a ViewPager filled by MainPagerAdapter, a navigation
 * drawer starts store, policy and share intents, and search buttons swap in a GameSearchFragment
 * on the back stack. onCreate must run first, because it binds the view fields and listeners the
 * other methods read. Tab clicks move the pager, and the pager's page callback enlarges the
 * matching tab, so tabs follow swipes as well as clicks. Back closes the drawer first, then pops
 * fragments, and asks about exiting only when the back stack is empty.
 */
package com.pribenia.allgames.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pribenia.allgames.R;
import com.google.android.material.navigation.NavigationView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import games.app.ui.adapter.MainPagerAdapter;
import app.games.GameSearchFragment;
import app.games.HomeFragment;

/**
 * Registers itself in onCreate as the drawer's item listener, so onNavigationItemSelected receives
 * drawer taps.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public FrameLayout mainFrame;
    /**
     * Plain Dialog created in onCreate and dismissed in onDestroy; the exit prompt is a separate
     * AlertDialog that is not kept here.
     */
    public Dialog dialog;
    public NavigationView navigationView;
    /**
     * Starts as a HomeFragment carrying the launch intent's extras, and unmatched drawer items
     * replace it with a fresh one.
     */
    public Fragment currentFragment;
    /**
     * The page order is allTab 0, zopgTab 1 and atmgTab 2, the same in the click listeners and
     * updateTabTextSizes.
     */
    public TextView atmgTab;
    public TextView zopgTab;
    public TextView allTab;
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;

    /**
     * Sets the selected tab to 25 and the other two to 15, in the default sp units. For example,
     * page 2 gives atmgTab 25 and allTab and zopgTab 15. Positions outside 0 to 2 match no branch
     * and leave the sizes unchanged.
     */
    private void updateTabTextSizes(int selectedPage) {
        if (selectedPage == 0) {
            allTab.setTextSize(25);
            atmgTab.setTextSize(15);
            zopgTab.setTextSize(15);
        }
        if (selectedPage == 1) {
            allTab.setTextSize(15);
            atmgTab.setTextSize(15);
            zopgTab.setTextSize(25);
        }
        if (selectedPage == 2) {
            allTab.setTextSize(15);
            atmgTab.setTextSize(25);
            zopgTab.setTextSize(15);
        }
    }

    /**
     * Ignores null. Otherwise it empties the back stack and puts newFragment in mainFrame without
     * recording that replace on the back stack.
     */
    private void clearBackStackAndReplace(Fragment newFragment) {

        if (newFragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // pop every entry of the back stack before replacing the content
        for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
            fm.popBackStack();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.mainFrame, newFragment);
        transaction.commit();
    }

    /**
     * With setCancelable(false), Back or an outside tap cannot dismiss the prompt. Yes finishes
     * the activity, and Continue only closes the dialog.
     */
    private void showExitDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(" Thanks for playing the Game.!!");
        dialogBuilder.setIcon(R.drawable.image);
        dialogBuilder.setMessage("   Do You Want To Exit This Game?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();

            }
        }).setNegativeButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        dialogBuilder.create().show();

    }

    /**
     * Reached from the options menu. The replace is added to the back stack, so the next Back
     * press pops to the earlier content instead of showing the exit prompt. The tag lets
     * findFragmentByTag locate the fragment.
     */
    private void showSearchFragment() {

        GameSearchFragment searchFragment = new GameSearchFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrame, searchFragment, GameSearchFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {


        // Each external entry starts a VIEW or SEND intent and leaves the fragments unchanged.
        // Every branch then closes the drawer and returns true, which marks the item as handled.
        switch (item.getItemId()) {

            case R.id.more_apps:

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                startActivity(browserIntent);
                break;

            case R.id.privacy_policy:

                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy/"));
                startActivity(privacyIntent);
                break;

            case R.id.rate_app:

                // The link is built from the running package name, so it points at the installed
                // app's listing.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(rateIntent);
                break;

            case R.id.share:

                // An exception from building or launching the share chooser is printed and
                // dropped, so the drawer still closes below.
                try {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String sAux = "\n" +
                            "Let me recommend you use this " + getString(R.string.app_name) + "  application \n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.pribenia.allgames";
                    sAux = sAux + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                // Any other item only resets the current fragment to a new home fragment
                currentFragment = new HomeFragment();
                break;
        }

        // close the navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;



    }



    /**
     * Makes the view with id layout visible whatever its current state, unlike
     * toggleLayoutVisibility.
     */
    public void showLayout(Activity activity) {
        LinearLayout mainLayout = findViewById(R.id.layout);
        mainLayout.setVisibility(View.VISIBLE);
    }

    public void toggleLayoutVisibility(Activity activity) {
        LinearLayout mainLayout = findViewById(R.id.layout);
        int visibility = mainLayout.getVisibility();
        // VISIBLE becomes GONE, which also removes the view's space. Any other state, INVISIBLE
        // included, becomes VISIBLE.
        visibility = visibility == View.VISIBLE ? View.GONE : View.VISIBLE;
        mainLayout.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);


        // an open drawer is closed first
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);


        } else {

            FragmentManager fm = getSupportFragmentManager();
            // A non-empty back stack, for example after opening search, goes to the default
            // handler, which pops one entry.
            if (fm.getBackStackEntryCount() > 0) {

                Log.i("MainActivity", "popping backstack");
                super.onBackPressed();


            } else {
                showExitDialog();
            }
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or those calls would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        atmgTab = findViewById(R.id.atmg);
        zopgTab = findViewById(R.id.zopg);
        allTab = findViewById(R.id.all);
        viewPager = findViewById(R.id.FragmentContainer);
        atmgTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.viewPager.setCurrentItem(2);
            }
        });
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.viewPager.setCurrentItem(0);
            }
        });
        zopgTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.viewPager.setCurrentItem(1);
            }
        });
        // The adapter uses the same support fragment manager that hosts the search fragments.
        this.pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected does work here. It keeps tab sizes in step when the page changes by
        // a swipe and not just by a tab click.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.updateTabTextSizes(position);
            }
        });
        // This button places the search fragment in framelayout_id, not mainFrame as the
        // options-menu path does. It is still added to the back stack, so Back returns here.
        findViewById(R.id.searchh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSearchFragment searchFragment = new GameSearchFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.framelayout_id, searchFragment, GameSearchFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        });
        findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GravityCompat.START is the same side that onBackPressed and
                // onNavigationItemSelected close. The drawerLayout field is assigned further
                // down in onCreate, and this listener reads it only at click time.
                MainActivity.this.drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer, and syncState makes its indicator match the drawer's
        // starting state.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerToggle.syncState();
        this.navigationView = findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(this);
        this.currentFragment = new HomeFragment();
        // The launch intent's extras, which may be null, become the home fragment's arguments.
        this.currentFragment.setArguments(getIntent().getExtras());
        this.dialog = new Dialog(this);

    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public void onDestroy() {
        // The null check and reset make a repeated call harmless and drop the reference along with
        // the activity.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is consumed here and returns true; other ids go to the default
        // handling.
        if (item.getItemId() == R.id.seaech) {
            showSearchFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main1, whose search item onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.main1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}

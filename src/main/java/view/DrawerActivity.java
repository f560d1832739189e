/*
 * Base for screens that share a navigation drawer, a toolbar and the main layout. onCreate starts
 * crash reporting and sets the main layout, which subclasses need before they look up their own
 * views. onPostCreate then wires the toolbar toggle and the drawer menu if those views exist. Menu
 * picks close the drawer and open either the strobe screen, with or without help, or the info
 * screen with a chosen fragment; the back key closes an open drawer before leaving.
 */
package view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import today.app.a.music.strobe.pro.R;

public abstract class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = DrawerActivity.class.getSimpleName() + ": ";

    static {
        // Runs once at class load, before any subclass inflates views, so compat views can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public final boolean onNavigationItemSelected(final MenuItem item) {
        final Intent intent;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes on any pick, including ids with no case.
        drawer.closeDrawer(GravityCompat.START);

        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_music_strobe:
                intent = new Intent(this, ActivityStrobePro.class);
                break;
            case R.id.nav_help:
                intent = new Intent(this, ActivityStrobePro.class);
                intent.putExtra("extra_show_help", true);
                break;
            case R.id.nav_info:
                intent = new Intent(this, ActivityInfo.class);
                // Info screens use no-history, so once the user moves on they are finished and
                // back does not return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_info);
                break;
            case R.id.nav_feedback:
                intent = new Intent(this, ActivityInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_feedback);
                break;
            case R.id.nav_rate:
                intent = new Intent(this, ActivityInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_rate);
                break;
            default:
                intent = null;
                break;
        }

        if (intent != null)
            startActivity(intent);
        // Returns true even when no screen opens, so the item is still shown as selected.
        return true;
    }

    public final void showToast(final int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        // Subclasses rely on this layout; ActivityInfo looks up its stub in it right after this
        // call.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarTop);
        if (toolbar != null) {
            // A subclass may already have an action bar, so the toolbar becomes the action bar
            // only when none is set.
            if (getSupportActionBar() == null)
                setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // Sync the toggle indicator with the drawer state
            toggle.syncState();
        }

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            // Inflates the drawer header and routes menu picks to onNavigationItemSelected.
            navigationView.inflateHeaderView(R.layout.nav_header_main);
            navigationView.setNavigationItemSelectedListener(this);
        }
    }
}

/*
 * Opens the info screen with each fragment tag in its extra and checks what it shows and what it
 * starts. The checks cover the fragment swapped into container_info, recorded activities and
 * broadcasts, toasts, dialogs and the stored rating. open sets the screen up and idles the main
 * looper so fragment transactions have finished before any assertion.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import today.app.a.music.strobe.pro.R;
import today.app.musicstrobe.AppCase;
import today.app.musicstrobe.Prefs;

public class InfoScreensTest extends AppCase {

  private ActivityController<ActivityInfo> open(int screen) {
    // The screen picks its fragment from this int extra, which holds a string resource id used as
    // the tag.
    Intent intent = new Intent(app, ActivityInfo.class).putExtra("ActivityInfoFragment", screen);
    ActivityController<ActivityInfo> controller = Robolectric.buildActivity(ActivityInfo.class, intent).setup();
    idle();
    return controller;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Fragment shown(ActivityInfo activity) {
    // The fragment currently in the screen's container, used to check which page a click switched
    // to.
    return activity.getSupportFragmentManager().findFragmentById(R.id.container_info);
  }

  private String text(ActivityInfo activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private void assertMarket(String packageName) {
    // Takes the next started activity from the application's record, so each call uses up one
    // entry.
    Intent market = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertEquals("market://details?id=" + packageName, market.getDataString());
  }

  @Test
  public void infoShowsNameAndVersionAndOpensPrivacyPolicyAndContact() {
    ActivityInfo info = open(R.string.tag_fragment_info).get();
    // The title joins the app name and version. The ad-free flag adds a suffix, which is read when
    // a new screen is opened.
    assertEquals("Music Strobe Pro 1.0", text(info, R.id.info_tv_appname_version));
    info.findViewById(R.id.info_b_contact).performClick();
    idle();
    assertTrue(shown(info) instanceof FeedbackFragment);

    // Written straight into the preferences, then a new info screen is opened to pick it up.
    Prefs.getInstance().editor.putBoolean("is_ads_free", true).commit();
    info = open(R.string.tag_fragment_info).get();
    assertEquals("Music Strobe Pro 1.0 (ad free)", text(info, R.id.info_tv_appname_version));
    info.findViewById(R.id.info_privacy_policy).performClick();
    idle();
    assertTrue(shown(info) instanceof PrivacyPolicyFragment);
  }

  @Test
  public void feedbackSendsAnEmailThroughAChooserAndAnEvent() {
    ActivityInfo feedback = open(R.string.tag_fragment_feedback).get();
    feedback.findViewById(R.id.feedback_b_send).performClick();
    // With no text, sending is refused with a toast and nothing is started.
    assertEquals(app.getString(R.string.toast_feedback_write_some_text), ShadowToast.getTextOfLatestToast());
    assertEquals(null, shadowOf(feedback).getNextStartedActivity());

    ((EditText) feedback.findViewById(R.id.etEmailText)).setText("Great app");
    feedback.findViewById(R.id.feedback_b_send).performClick();
    Intent chooser = shadowOf(feedback).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The email is wrapped in a chooser. Its subject carries the rating, "no rating" when none was
    // given, and a hit with the same label is logged.
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, email.getAction());
    assertEquals("mailto", email.getData().getScheme());
    assertEquals("developer@example.com", email.getData().getSchemeSpecificPart());
    assertEquals("Music Strobe Pro 1.0: no rating", email.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Great app", email.getStringExtra(Intent.EXTRA_TEXT));
    await(() -> logged("label=no rating"));

    // checkActivities(true) makes startActivity throw when no activity resolves the intent. That
    // is how the no-email-client toast is reached.
    shadowOf(app).checkActivities(true);
    feedback.findViewById(R.id.feedback_b_send).performClick();
    assertEquals(app.getString(R.string.toast_feedback_no_email_clients), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void ratingIsStoredAndLowRatingsAskForFeedbackWhileFiveStarsLeadToTheStore() {
    ActivityInfo rate = open(R.string.tag_fragment_rate).get();
    ((RatingBar) rate.findViewById(R.id.rating_bar_0)).setRating(3);
    rate.findViewById(R.id.rate_b_rate).performClick();
    idle();
    assertEquals(3, Prefs.getInstance().prefs.getInt("rating", -1));
    assertTrue(shown(rate) instanceof FeedbackFragment);
    assertEquals(app.getString(R.string.thanks_for_rate), ((EditText) rate.findViewById(R.id.etEmailText)).getHint().toString());

    rate = open(R.string.tag_fragment_rate).get();
    ((RatingBar) rate.findViewById(R.id.rating_bar_0)).setRating(5);
    rate.findViewById(R.id.rate_b_rate).performClick();
    assertEquals(5, Prefs.getInstance().prefs.getInt("rating", -1));
    AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.thanks_after_rating5),
        ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
    thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertMarket(app.getPackageName());
  }

  @Test
  public void licenceScreenLeadsToTheStoreAndLeavingItClosesTheRunningStrobe() {
    ActivityController<ActivityInfo> licence = open(R.string.tag_fragment_license);
    licence.get().findViewById(R.id.b_playstore).performClick();
    assertMarket(app.getString(R.string.uri_licensing_music_strobe_pro));

    // With the strobe on, pausing the licence screen finishes it and sends the close broadcast,
    // the first broadcast recorded in this test.
    Prefs.getInstance().setStrobeOn(true);
    licence.pause();
    assertTrue(licence.get().isFinishing());
    Intent close = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals(app.getString(R.string.INTENT_CLOSE_APP), close.getAction());
  }
}

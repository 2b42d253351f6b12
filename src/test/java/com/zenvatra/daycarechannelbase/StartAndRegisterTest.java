/*
 * Robolectric tests of the first run. The startup screen hands over to registration, where a
 * country and phone number are sent, the verification code is checked, and the main screen opens
 * with the account's title, drawer, children and logo. Other tests cover a refused code, an
 * essentials reply with an empty service address, the Next button's validity check and the
 * no-internet view. Most lean on the test backend and helpers from AppTestCase; the last also
 * points the ping at a closed port and forces ReachabilityManager's static reachable flag.
 */
package com.zenvatra.daycarechannelbase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.DAOManager;

import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.dcjuniors.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndRegisterTest extends AppTestCase {

    @Test
    public void aNumberAndItsCodeRegisterThePhone() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        RegistrationActivity registration = next(startup, RegistrationActivity.class);
        // back from the next screen leaves the app rather than showing this empty one
        assertTrue((startup.getPackageManager().getActivityInfo(startup.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0);

        click(registration, R.id.select_country_text_view);
        drain();
        AlertDialog countries = (AlertDialog) latestDialog();
        // Picks the entry at index 18 of the country dialog; the number is then typed in national
        // form with its leading 0.
        shadowOf(countries).clickOnItem(18);
        ((EditText) registration.findViewById(R.id.phone_number_edit_txt)).setText("0612345678");
        click(registration, R.id.phone_number_next_button);
        drain();

        EditText code = (EditText) registration.findViewById(R.id.verification_number_edit_txt);
        // The code field must already hold the code the backend issued for PHONE, so the test
        // never types it.
        assertEquals(backend.getCode(PHONE), code.getText().toString());
        ((CheckBox) registration.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        click(registration, R.id.registration_button);
        drain();
        // The dialog shown after registering is dismissed, and only then is MainActivity looked
        // for.
        latestDialog().dismiss();
        drain();
        MainActivity main = next(registration, MainActivity.class);
        drain();

        assertEquals("Little Oaks Daycare", main.getSupportActionBar().getTitle().toString());
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The first drawer entry is built straight from the adapter with no convertView, so it
        // does not depend on the ListView having laid out any rows.
        assertEquals("News", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawer_item_text)).getText().toString());
        assertEquals(2, DAOManager.getChildren().size());
        Toolbar bar = (Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // the served logo; the host's Drawable.createFromStream keeps its size, not its pixels
        Bitmap logo = BitmapFactory.decodeFile("stubs/media/logo.png");
        assertEquals(logo.getWidth(), ((BitmapDrawable) bar.getLogo()).getBitmap().getWidth());
    }

    @Test
    public void aWrongCodeShowsTheServersErrorAndRegistersNothing() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((TextView) registration.findViewById(R.id.country_code_text_view)).setText("31");
        ((EditText) registration.findViewById(R.id.phone_number_edit_txt)).setText("612345678");
        // The country code and the national number, here without a leading 0, are set directly,
        // skipping the country dialog.
        click(registration, R.id.phone_number_next_button);
        drain();
        EditText code = (EditText) registration.findViewById(R.id.verification_number_edit_txt);
        // Whatever code arrives pre-filled is swapped for one that differs from it: "1234", or
        // "4321" when the field already held "1234".
        code.setText(code.getText().toString().equals("1234") ? "4321" : "1234");
        ((CheckBox) registration.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        click(registration, R.id.registration_button);
        drain();

        // The server's own message is shown, nothing is stored (both preferences stay empty
        // strings) and no next screen is started.
        assertEquals("The verification code is not correct.", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        assertEquals("", PreferencesManager.getInstance().getServiceUrl());
        assertEquals("", PreferencesManager.getInstance().getDeviceId());
        assertEquals(null, shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void anEssentialsReplyWithoutAServiceAddressEndsTheWait() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Clicking register with nothing entered is what puts up the wait dialog that is captured
        // next.
        click(registration, R.id.registration_button);
        Dialog wait = latestDialog();
        // what GetRegistrationEssentialsService hands back for a reply with an empty url
        Bundle essentials = new Bundle();
        essentials.putString("EXTRA_URL", "");
        // The reply is delivered by calling onReceiveResult directly, with no service running; the
        // test drives the callback alone.
        registration.onReceiveResult(5, essentials);

        // An empty service address must close the wait dialog rather than leave it showing.
        assertFalse(wait.isShowing());
    }

    @Test
    public void nextTurnsDisabledWithoutAValidNumber() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((TextView) registration.findViewById(R.id.country_code_text_view)).setText("31");
        // The button follows the text as it changes, with no click: "612345678" with code 31
        // enables it, and "000" disables it again.
        EditText number = (EditText) registration.findViewById(R.id.phone_number_edit_txt);
        number.setText("612345678");
        assertTrue(registration.findViewById(R.id.phone_number_next_button).isEnabled());
        number.setText("000");

        assertFalse(registration.findViewById(R.id.phone_number_next_button).isEnabled());
    }

    @Test
    public void withNothingReachableTheNoInternetViewShows() throws Exception {
        registerPhone();
        // Port 1 on the loopback address has no listener, so a ping to the address set in
        // daycare.pingUrl fails at once.
        System.setProperty("daycare.pingUrl", "http://127.0.0.1:1/ping");
        MainActivity main = openMain(0, false);

        View message = main.findViewById(R.id.message_view_main);
        // With the ping failing, the main screen's message view must be visible and carry the
        // no-internet text.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No internet connection", ((TextView) message.findViewById(R.id.message_text)).getText().toString());
        // a refresh asked for offline stops its spinner on every list
        for (int menuId : new int[] {0, 2, 3, 6, 9, 11}) {
            // The static flag is forced back to false before each opening, so every menu starts
            // from the offline state.
            ReflectionHelpers.setStaticField(ReachabilityManager.class, "reachable", false);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) openMain(menuId, true).findViewById(R.id.swipe_container);
            // The menu id in the failure message tells which of the six lists left its spinner
            // running.
            assertFalse("menu " + menuId, swipe.isRefreshing());
        }
    }
}

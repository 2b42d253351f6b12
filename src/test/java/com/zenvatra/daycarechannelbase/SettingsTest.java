/*
 * Robolectric tests of the settings views inside MainActivity. Each test registers the phone,
 * opens the main screen, drives a button or dialog, and then checks both what the screen shows and
 * what the test backend holds. Profile edits go through ProfileActivity, which is started for a
 * result. openProfile keeps the start request in the shared field request, and returnResult hands
 * the profile's result back to main under that same intent, so returnResult must follow
 * openProfile within one test. The other tests cover the PIN dialog, a child's photo upload, the
 * About screen and the reset that clears what was stored.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.daycarechannelbase.settings.AboutActivity;
import com.zenvatra.daycarechannelbase.settings.ProfileActivity;
import com.zenvatra.dcjuniors.R;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    /**
     * A missing id makes findViewById return null and this throws NullPointerException; a view
     * that is not a TextView throws ClassCastException, so a wrong id fails loudly rather than
     * giving an empty string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSettingsShowTheUserTheChildrenAndTheContacts() throws Exception {
        registerPhone();
        MainActivity main = openMain(10, false);

        assertEquals("Anna de Vries", text(main, R.id.text_user_name));
        ViewGroup children = (ViewGroup) main.findViewById(R.id.children_list);
        // Two children and two contacts are expected, one row each; the name at index 0 is the
        // first row as the list lays it out.
        assertEquals(2, children.getChildCount());
        assertEquals("Emma", ((TextView) children.getChildAt(0).findViewById(R.id.text_child_name)).getText().toString());
        ViewGroup contacts = (ViewGroup) main.findViewById(R.id.contacts_list);
        assertEquals(2, contacts.getChildCount());
        assertEquals("Greet Jansen", ((TextView) contacts.getChildAt(0).findViewById(R.id.text_contact_name)).getText().toString());
    }

    /** What the settings started the profile screen with. */
    private ShadowActivity.IntentForResult request;

    /** The profile screen that the button opens, started for a result. */
    private ProfileActivity openProfile(MainActivity main, int button) throws Exception {
        // getNextStartedActivityForResult removes the request from Robolectric's queue, so it is
        // taken exactly once here and kept in request for returnResult.
        click(main, button);
        request = shadowOf(main).getNextStartedActivityForResult();
        // The profile screen is built from the exact intent the settings sent, so whatever the
        // pressed button put in it (edit or add) reaches ProfileActivity; setup() runs it through
        // create, start and resume.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, request.intent).setup().get();
        // This makes getCallingActivity() inside ProfileActivity return the settings' component
        // instead of null.
        shadowOf(profile).setCallingActivity(main.getComponentName());
        drain();
        return profile;
    }

    /** The profile screen's result, handed back to the settings. */
    private void returnResult(MainActivity main, ProfileActivity profile) throws Exception {
        // Fails unless the profile screen set RESULT_OK; a result that was never set would read as
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // receiveResult looks up the request code that main used for request.intent and calls
        // main's onActivityResult with the profile's result intent, as the system would on return.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        drain();
    }

    /**
     * An empty first name is refused before anything is sent; a valid one is stored on the server
     * and then shown by the settings after the result comes back.
     */
    @Test
    public void anEditedNameReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        registerPhone();
        MainActivity main = openMain(10, false);
        ProfileActivity profile = openProfile(main, R.id.edit_profile_btn);

        EditText firstName = (EditText) profile.findViewById(R.id.first_name_edit_txt);
        // With the field empty, pressing done must only set the field error; no service may have
        // been started on the application.
        firstName.setText("");
        shadowOf(profile).clickMenuItem(R.id.action_done);
        assertEquals("This field is required", firstName.getError().toString());
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService() == null);

        firstName.setText("Annie");
        shadowOf(profile).clickMenuItem(R.id.action_done);
        drain();
        // The server-side copy (first entry under contacts, field f) must hold the new name before
        // the result is handed back.
        assertEquals("Annie", backend.getState().get("contacts").get(0).get("f").getTextValue());
        returnResult(main, profile);
        // The settings line joins first and last name, so "Annie" plus the unchanged "de Vries"
        // gives "Annie de Vries".
        assertEquals("Annie de Vries", text(main, R.id.text_user_name));
    }

    @Test
    public void anAddedContactShowsUnderTheContacts() throws Exception {
        registerPhone();
        MainActivity main = openMain(10, false);
        // The same ProfileActivity serves for adding: the add button opens it with empty fields,
        // which are filled in before done is pressed.
        ProfileActivity profile = openProfile(main, R.id.add_contact_btn);
        ((EditText) profile.findViewById(R.id.first_name_edit_txt)).setText("Kees");
        ((EditText) profile.findViewById(R.id.last_name_edit_txt)).setText("Bakker");
        ((EditText) profile.findViewById(R.id.phone_number_txt)).setText("31687654321");
        shadowOf(profile).clickMenuItem(R.id.action_done);
        drain();

        returnResult(main, profile);
        ViewGroup contacts = (ViewGroup) main.findViewById(R.id.contacts_list);
        // The account starts with two contacts, as the first test shows, so one added contact
        // makes three rows.
        assertEquals(3, contacts.getChildCount());
        List<View> added = new ArrayList<View>();
        // findViewsWithText matches TextViews whose text contains the string, ignoring case; the
        // new row must show first and last name joined by a space, and exactly one row may match.
        contacts.findViewsWithText((ArrayList<View>) added, "Kees Bakker", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, added.size());
    }

    @Test
    public void aPinRequestShowsTheServersPin() throws Exception {
        registerPhone();
        MainActivity main = openMain(10, false);
        click(main, R.id.request_pin_btn);
        drain();

        // The PIN is read back from the server's state, so the dialog must show the value the
        // server issued rather than any fixed number.
        int pin = backend.getState().get("contacts").get(0).get("pin").getIntValue();
        assertEquals("Your PIN is " + pin, shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    }

    @Test
    public void aChildsNewPhotoReachesTheServerWhole() throws Exception {
        registerPhone();
        MainActivity main = openMain(10, false);
        // The fixed seed 7 yields the same 200000 bytes on every run, so a failure repeats; the
        // bytes need not form a real JPEG because only the bytes are compared.
        byte[] photo = new byte[200000];
        new Random(7).nextBytes(photo);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        ((ViewGroup) main.findViewById(R.id.children_list)).getChildAt(1).findViewById(R.id.edit_kid_image_btn).performClick();
        // The edit button on the second child row (index 1) must start a content picker for a
        // result; the picker's reply is then faked with a file URI to the temp file.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        drain();

        // The link stored for the second child is fetched back through the server's image
        // endpoint; the download must equal the written bytes, and DAOManager.getChild(2) must
        // hold the same link.
        String link = backend.getState().get("children").get(1).get("imageUrl").getTextValue();
        InputStream uploaded = new URL(backend.getBaseUrl() + "/DayCareServices/Image.ashx?link=" + link).openStream();
        assertArrayEquals(photo, IOUtils.toByteArray(uploaded));
        assertEquals(link, DAOManager.getChild(2).imageUrl);
    }

    @Test
    public void aboutOpens() throws Exception {
        registerPhone();
        MainActivity main = openMain(10, false);
        click(main, R.id.about_container);

        AboutActivity about = next(main, AboutActivity.class);
        // Only the prefix is checked, so whatever follows the name and its space may change
        // without breaking the test.
        assertTrue(text(about, R.id.about_text).startsWith("DC Juniors "));
    }

    @Test
    public void resetReturnsToRegistrationWithNothingStored() throws Exception {
        registerPhone();
        MainActivity main = openMain(10, false);
        // The reset first shows a dialog; the test confirms it with the positive button before
        // looking for the next screen.
        click(main, R.id.reset_txt_container);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();

        next(main, RegistrationActivity.class);
        // After the reset both preferences must read as empty strings, not null, and no child may
        // remain in local storage.
        assertEquals("", PreferencesManager.getInstance().getServiceUrl());
        assertEquals("", PreferencesManager.getInstance().getDeviceId());
        assertEquals(0, DAOManager.getChildren().size());
    }
}

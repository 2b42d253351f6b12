package com.zenvatra.daycarechannelbase;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.DAOManager;

import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.dcjuniors.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartAndRegisterTest extends AppTestCase {

    @Test
    public void aNumberAndItsCodeRegisterThePhone() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        RegistrationActivity registration = next(startup, RegistrationActivity.class);

        click(registration, R.id.select_country_text_view);
        drain();
        AlertDialog countries = (AlertDialog) latestDialog();
        shadowOf(countries).clickOnItem(18);
        ((EditText) registration.findViewById(R.id.phone_number_edit_txt)).setText("0612345678");
        click(registration, R.id.phone_number_next_button);
        drain();

        EditText code = (EditText) registration.findViewById(R.id.verification_number_edit_txt);
        assertEquals(4, code.getText().length());
        ((CheckBox) registration.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        click(registration, R.id.registration_button);
        drain();
        latestDialog().dismiss();
        drain();
        MainActivity main = next(registration, MainActivity.class);
        drain();

        assertEquals("Little Oaks Daycare", main.getSupportActionBar().getTitle().toString());
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals("News", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawer_item_text)).getText().toString());
        assertEquals(2, DAOManager.getChildren().size());
    }
}

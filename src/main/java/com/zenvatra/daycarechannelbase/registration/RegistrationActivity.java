package com.zenvatra.daycarechannelbase.registration;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import com.zenvatra.daycarechannelbase.CountrySelectListener;
import com.zenvatra.daycarechannelbase.CountrySelector;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.MainActivity;
import com.zenvatra.daycarechannelbase.MessageHelper;
import com.zenvatra.daycarechannelbase.OnDialogResultListener;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.service.GetRegistrationEssentialsService;
import com.zenvatra.daycarechannelbase.service.RegisterDeviceService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.daycarechannelbase.service.VerificationNumberService;
import com.zenvatra.dcjuniors.R;

import java.util.HashMap;

/**
 * Activity containing views for user registration
 */
public class RegistrationActivity extends AppCompatActivity
        implements View.OnClickListener,
                   OnDialogResultListener,
                   CountrySelectListener,
                   ServiceResultReceiver.ResultListener
{
    //views
    private EditText phoneNumberEditText, verificationNumberEditText;
    private Button registrationButton, nextButton, resendButton;
    private View verificationContainer;
    private CheckBox termsCheckBox;

    //views used for formatting and animation
    private TextView verificationDescription, verificationNumberLabel, countryCodeTextView, selectCountryTextView;
    private Animation slideDownAnimation;

    //instance of the countrySelector
    private CountrySelector countrySelector;

    //watchers to monitor text changes on all EditText fields
    private TextWatcher textWatcher;

    /**
     * One dialog reference is shared by the verify and register flows. Each show replaces it, and
     * onReceiveResult dismisses whichever is current.
     */
    private ProgressDialog progressDialog;

    /**
     * This is replaced on every service start, so it holds the receiver of the most recently
     * started service. Every receiver forwards to this activity's onReceiveResult.
     */
    private ServiceResultReceiver resultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view);

        // getSupportActionBar() is dereferenced directly here, so this screen needs a theme that
        // supplies an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(PreferencesManager.getInstance().getName());
        getSupportActionBar().setLogo(getApplicationContext().getApplicationInfo().logo);

        phoneNumberEditText = (EditText) findViewById(R.id.phone_number_edit_txt);
        nextButton = (Button) findViewById(R.id.phone_number_next_button);
        resendButton = (Button) findViewById(R.id.phone_number_resend_button);
        verificationContainer = findViewById(R.id.verification_container);
        verificationNumberEditText = (EditText) findViewById(R.id.verification_number_edit_txt);
        registrationButton = (Button) findViewById(R.id.registration_button);

        verificationDescription = (TextView) findViewById(R.id.verification_description);
        verificationNumberLabel = (TextView) findViewById(R.id.verification_number_label);

        countryCodeTextView = (TextView) findViewById(R.id.country_code_text_view);
        selectCountryTextView = (TextView) findViewById(R.id.select_country_text_view);

        countrySelector = CountrySelector.newInstance(getResources().getString(R.string.str_select_country));
        termsCheckBox = (CheckBox) findViewById(R.id.terms_conditions_checkbox);
        termsCheckBox.setText(Html.fromHtml(getString(R.string.str_terms_conditions)));
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // A checked terms box is one of the two conditions for enabling the register button, so
        // the states are recomputed on each toggle.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateButtonStates();
            }
        });

        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        registrationButton.setOnClickListener(this);
        selectCountryTextView.setOnClickListener(this);
        countryCodeTextView.setOnClickListener(this);

        countrySelector.setListener(this);
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);

        // The watcher must be created before it is attached. One instance serves all three fields
        // because a change to any of them can affect the buttons.
        createTextWatcher();
        phoneNumberEditText.addTextChangedListener(textWatcher);
        // The country code is set in code from onCountrySelected. Watching it keeps next and
        // resend in step with a newly chosen code.
        countryCodeTextView.addTextChangedListener(textWatcher);
        verificationNumberEditText.addTextChangedListener(textWatcher);
    }

    /*
     * Update the view state to verification mode
     * Called from onReceiveResult callback when verification number is successfully sent to the device
     */
    private void showVerificationViews()
    {
        verificationContainer.setVisibility(View.VISIBLE);
        verificationNumberEditText.setVisibility(View.VISIBLE);
        registrationButton.setVisibility(View.VISIBLE);
        verificationDescription.setVisibility(View.VISIBLE);
        verificationNumberLabel.setVisibility(View.VISIBLE);
        termsCheckBox.setVisibility(View.VISIBLE);

        // All five views share one Animation instance, so they slide together. The container
        // itself is made visible but not animated.
        verificationNumberEditText.startAnimation(slideDownAnimation);
        registrationButton.startAnimation(slideDownAnimation);
        verificationDescription.startAnimation(slideDownAnimation);
        verificationNumberLabel.startAnimation(slideDownAnimation);
        termsCheckBox.startAnimation(slideDownAnimation);
    }

    /*
     * TextWatcher used to detect changes to any of the EditText fields
     */
    private void createTextWatcher()
    {
        textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //when any text field is modified we update the button states
                updateButtonStates();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    /*
     * Update the button states depending on whether data has been entered or not
     */
    private void updateButtonStates()
    {
        //enable buttons only if there is something in the phone number field
        if (TextUtils.isEmpty(getPhoneNumber()))
        {
            // getPhoneNumber returns null unless both the code and the number are non-empty after
            // leading zeros are stripped. Next and resend stay disabled until both are filled.
            nextButton.setEnabled(false);
            resendButton.setEnabled(false);
        }
        else
        {
            nextButton.setEnabled(true);
            resendButton.setEnabled(true);
        }
        //enable register button only if there is something in the verification number field and
        //terms checkbox is checked
		if(!verificationNumberEditText.getText().toString().equals("") && termsCheckBox.isChecked())
            registrationButton.setEnabled(true);
		else
            registrationButton.setEnabled(false);
    }

    /*
     * Get the full phone number by joining the country code with the phone number
     */
    private String getPhoneNumber()
    {
        // The two parts are joined with no separator, e.g. "44" and "7700" give "447700".
        String countryCodeStr = DaycareUtilities.stripLeadingZeros(countryCodeTextView.getText().toString());
        String phoneNumberStr = DaycareUtilities.stripLeadingZeros(phoneNumberEditText.getText().toString());

        // Null, not an empty string, signals incomplete input. TextUtils.isEmpty treats both the
        // same in updateButtonStates.
        String phoneNumber = null;

        if(!TextUtils.isEmpty(countryCodeStr) && !TextUtils.isEmpty(phoneNumberStr))
            phoneNumber = countryCodeStr + phoneNumberStr;

        return phoneNumber;
    }

    /*
     * Hide soft keyboard
     */
    private void hideKeyboard()
    {
        // Any exception is printed and ignored, so a keyboard failure never stops the click
        // handling that follows.
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View currentView = getCurrentFocus();

            // With no focused view there is no window token to hide the keyboard from.
            if(currentView == null)
                return;

            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * Click listener for views
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.phone_number_next_button|| id == R.id.phone_number_resend_button)
        {
            hideKeyboard();

            //verify the number only once the required permissions are granted
            if(!hasPermissions())
            {
                // When the request is granted, onRequestPermissionsResult calls verifyNumber, so
                // the click still leads to verification.
                requestPermissions();
            }
            else
            {
                verifyNumber();
            }
        }
        else if (id == R.id.registration_button)
        {
            // The dialog is non-cancelable while registration runs in two steps: first the
            // essentials, then the device registration. Only result 6, result 5 without a service
            // address or the error branch dismisses it.
            progressDialog = ProgressDialog.show(RegistrationActivity.this,
                    getResources().getString(R.string.str_please_wait),
                    getResources().getString(R.string.str_registering_device), true);
            progressDialog.setCancelable(false);

            // A normal click sends false. True is sent only from the action_force_register dialog
            // result.
            startRegistrationEssentialsService(false);
        }
        else if (id == R.id.select_country_text_view || id == R.id.country_code_text_view)
            countrySelector.show(getSupportFragmentManager(), CountrySelector.TAG);
    }

    /*
     * Show progress dialog and start the verification service
     */
    void verifyNumber(){
        // Both the click path and the permission-result path show this same non-cancelable dialog
        // before the service starts.
        progressDialog = ProgressDialog.show(RegistrationActivity.this,
                getResources().getString(R.string.str_please_wait),
                getResources().getString(R.string.str_verifying_number), true);
        progressDialog.setCancelable(false);
        startVerificationService();
    }

    /*
     * Use info from country selector to populate views
     */
    @Override
    public void onCountrySelected(String country, String countryCode)
    {
        // Setting the code fires the text watcher, which re-evaluates the button states.
        countryCodeTextView.setText(countryCode);
        selectCountryTextView.setText(country);
        countrySelector.dismiss();
        phoneNumberEditText.requestFocus();
    }

    /*
     * Create and start a background thread to send the verification number
     */
    private void startVerificationService()
    {
        //Create a ResultReceiver to receive callback on main thread
        resultReceiver = new ServiceResultReceiver(new Handler()); //this constructor sets the callback to be on the main thread
        resultReceiver.setListener(this);

        Intent intent = new Intent(this, VerificationNumberService.class);
        // This sends the joined number live from the fields. The later steps read the copy saved
        // to preferences instead.
        intent.putExtra("EXTRA_PHONE_NUMBER", getPhoneNumber());
        intent.putExtra("EXTRA_RECEIVER", resultReceiver);

        startService(intent);
    }

    /*
     * Create and start a background thread to retrieve registration essentials
     * (ie. service url and guid)
     */
    private void startRegistrationEssentialsService(boolean forceRegister)
    {
        //Create a ResultReceiver to receive callback on main thread
        resultReceiver = new ServiceResultReceiver(new Handler()); //this constructor sets the callback to be on the main thread
        resultReceiver.setListener(this);

        Intent intent = new Intent(this, GetRegistrationEssentialsService.class);
        // This uses the number saved when result 4 arrived, not the current field text. Edits made
        // after the code was sent do not change which number is registered.
        intent.putExtra("EXTRA_PHONE_NUMBER", PreferencesManager.getInstance().getRegistrationPhoneNumber());
        intent.putExtra("EXTRA_VERIFICATION_NUMBER", verificationNumberEditText.getText().toString());
        intent.putExtra("EXTRA_FORCE_REGISTER", forceRegister);
        intent.putExtra("EXTRA_RECEIVER", resultReceiver);

        startService(intent);
    }

    /*
     * Create and start a background thread to send request for device to get registered
     */
    private void startRegisterDeviceService(boolean forceRegister)
    {
        // The userId must already be stored from EXTRA_GUID. This method is only called from the
        // result-5 branch, right after it is saved.
        final String userId = PreferencesManager.getInstance().getUserId();

        //Create a ResultReceiver to receive callback on main thread
        resultReceiver = new ServiceResultReceiver(new Handler()); //this constructor sets the callback to be on the main thread
        resultReceiver.setListener(this);

        Intent intent = new Intent(this, RegisterDeviceService.class);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_PHONE_NUMBER", PreferencesManager.getInstance().getRegistrationPhoneNumber());
        // The verification number goes to this service as an Integer, while the essentials service
        // receives the raw string.
        intent.putExtra("EXTRA_VERIFICATION_NUMBER", Integer.valueOf(verificationNumberEditText.getText().toString()));
        intent.putExtra("EXTRA_RECEIVER", resultReceiver);
        intent.putExtra("EXTRA_FORCE_REGISTER", forceRegister);

        startService(intent);
    }

    /*
     * Handle callback for all services
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle data)
    {

        //verification number sent
        if(resultCode == 4)
        {
            // The dismiss is skipped while the activity is finishing.
            if(progressDialog != null && !isFinishing())
                progressDialog.dismiss();

            //If verification number is returned,populate the verification number field
            if(data.getInt("EXTRA_VERIFICATION_NUMBER") > 0)
                verificationNumberEditText.setText(String.valueOf(data.getInt("EXTRA_VERIFICATION_NUMBER")));

            // The number is saved at the moment the code is sent. Both registration services read
            // this saved value.
            PreferencesManager.getInstance().setRegistrationPhoneNumber(getPhoneNumber());

            //Swap the next button for the resend button
            nextButton.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);

            //If not already showing, update the view state to reveal the verification views
            if(verificationContainer.getVisibility() != View.VISIBLE)
                showVerificationViews();
System.out.println("Phone Number sent");
        }
        //registration essentials retrieved
        else if(resultCode == 5)
        {
            //test for valid parameters
            if(data.getString("EXTRA_URL") != null &&
                    !data.getString("EXTRA_URL").toString().equals("") )
            {
// The progress dialog stays open here because registration continues with RegisterDeviceService.
// The force flag is read back from the result data, and Bundle.getBoolean yields false if the key
// is absent.
System.out.println("Essentials retrieved");
                //save the service url to prefs
                PreferencesManager.getInstance().setServiceUrl(data.getString("EXTRA_URL").toString());
                //save the userId to prefs
                PreferencesManager.getInstance().setUserId(data.getString("EXTRA_GUID").toString());
                //start the registration service async
                startRegisterDeviceService(data.getBoolean("EXTRA_FORCE_REGISTER"));
            }
            else
            {
                // Without a service address registration cannot go on.
                if(progressDialog != null && !isFinishing())
                    progressDialog.dismiss();
                MessageHelper.getInstance().showProblemsMessage(this);
            }
        }
        //device registered
        else if(resultCode == 6)
        {
            if(progressDialog != null && !isFinishing())
                progressDialog.dismiss();
System.out.println("Registration Complete");
            // The activity finishes only after the thank-you dialog is dismissed. MainActivity is
            // then started with EXTRA_REFRESH set to true.
            DaycareUtilities.createMessageDialog(this,"",getString(R.string.str_thank_you_registering))
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            //return to MainActivity
                            RegistrationActivity.this.finish();
                            Intent mainIntent = new Intent(RegistrationActivity.this, MainActivity.class);
                            mainIntent.putExtra("EXTRA_REFRESH", true);
                            RegistrationActivity.this.startActivity(mainIntent);
                        }
                    });
        }
        else
        {
            if(progressDialog != null && !isFinishing())
                progressDialog.dismiss();

            // Any other result code, including unknown ones, is handled as an error. With no
            // server message, a generic problem dialog is shown. Otherwise this activity is passed
            // as the OnDialogResultListener, so onDialogResult receives the chosen action.
            String exceptionMsg = data.getString("EXTRA_EXCEPTION_MESSAGE");
            if(TextUtils.isEmpty(exceptionMsg))
                MessageHelper.getInstance().showProblemsMessage(this);
            else
                MessageHelper.getInstance().showServerActions(this, exceptionMsg, this);
        }
    }

    @Override
    public void onDialogResult(String reason, HashMap<String, String> resultDetails, DialogInterface dialog)
    {
        // Only action_force_register is acted on; other reasons are ignored. It repeats the
        // register-button flow with forceRegister set to true.
        if(reason.equals("action_force_register"))
        {
            progressDialog = ProgressDialog.show(RegistrationActivity.this,
                    getResources().getString(R.string.str_please_wait),
                    getResources().getString(R.string.str_registering_device), true);
            progressDialog.setCancelable(false);

            startRegistrationEssentialsService(true);
        }
    }

    /*
     * Check the device api level and check for each permission required by the app
     */
    boolean hasPermissions()
    {
        // Below API 26 the check is skipped and every permission counts as granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return true;
        }
        else
        {
            boolean hasInternet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
            boolean hasWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasAccessNetwork = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;

            if (hasInternet && hasWriteExternalStorage && hasAccessNetwork) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    return true;
                }
                else
                {
                    // READ_EXTERNAL_STORAGE is also required, so all four permissions must be
                    // granted.
                    boolean hasReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    return hasReadExternalStorage;
                }
            } else {
                return false;
            }
        }
    }

    /*
     * Request the full list of permissions if requires for this app
     */
    void requestPermissions()
    {
        // permissions are only requested from API level 26 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // Nothing is requested if everything is already granted. Request code 100 must match the
        // check in onRequestPermissionsResult.
        if(!hasPermissions())
        {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE , Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100)
        {
            // The permissions are re-checked rather than read from grantResults. If any is still
            // missing, the explanation dialog appears, and its positive button requests again,
            // which can repeat until all are granted or the user cancels.
            if(!hasPermissions())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.required_permissions));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        getString(R.string.required_permissions_button),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.cancel();
                                requestPermissions();
                            }
                        });
                builder.setNegativeButton(
                        getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                // Cancelling leaves the number unverified; the user has to press
                                // next again.
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
            else
            {
                //permissions have been accepted - continue to verify number
                verifyNumber();
            }
        }
    }
}

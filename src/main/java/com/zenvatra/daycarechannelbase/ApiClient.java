/*
 * Wraps the calls an Android day-care app makes to its web service. Most request methods build a
 * URL from a stored base address, start from the shared device headers and make one HTTP exchange
 * through Spring's RestTemplate. They then return the ResponseEntity. One lazily created ApiClient
 * holds a shared template with a Jackson converter for JSON bodies, while the image upload and the
 * video download each build their own template with byte-array or resource converters. The list
 * fetches send a per-resource timeStamp value kept in PreferencesManager. Per-call headers are set
 * after buildHeaders, so they replace its values for the same name.
 */
package com.zenvatra.daycarechannelbase;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenvatra.daycarechannelbase.service.mapping.ActivitiesResponse;
import com.zenvatra.daycarechannelbase.service.mapping.AddAbsenseRequest;
import com.zenvatra.daycarechannelbase.service.mapping.AddParentMessageRequest;
import com.zenvatra.daycarechannelbase.service.mapping.AttendanceResponse;
import com.zenvatra.daycarechannelbase.service.mapping.CheckInRequest;
import com.zenvatra.daycarechannelbase.service.mapping.ClassSchedulesResponse;
import com.zenvatra.daycarechannelbase.service.mapping.ConfirmMessageReadRequest;
import com.zenvatra.daycarechannelbase.service.mapping.DailyFormsResponse;
import com.zenvatra.daycarechannelbase.service.mapping.EditProfileRequest;
import com.zenvatra.daycarechannelbase.service.mapping.FeedsResponse;
import com.zenvatra.daycarechannelbase.service.mapping.InvoicesResponse;
import com.zenvatra.daycarechannelbase.service.mapping.ParentMessagesResponse;
import com.zenvatra.daycarechannelbase.service.mapping.PickupsResponse;
import com.zenvatra.daycarechannelbase.service.mapping.RegisterParentResponse;
import com.zenvatra.daycarechannelbase.service.mapping.RequestsResponse;
import com.zenvatra.daycarechannelbase.service.mapping.TextMessagesResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Holds the singleton and the shared template. Every request method reads the base URL and device
 * values from PreferencesManager when it is called, so a changed service URL takes effect on the
 * next call without rebuilding the client.
 */
public class ApiClient {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static ApiClient instance;
    /**
     * Shared by every JSON call except uploadContactImage and getVideo. Its Jackson converter
     * carries the custom date format set in the constructor.
     */
    protected TimeoutRestTemplate restTemplate;

    /**
     * Log tag used by addChildAbsence and uploadContactImage. getVideo logs under its own tag
     * instead.
     */
    private final static String logTag = "le";

    /**
     * Private so that instances come only from getInstance. The Jackson converter is appended to
     * the template's converter list, which lets exchange turn JSON bodies into the mapping
     * response classes and serialize the request objects.
     */
    private ApiClient() {
        restTemplate = new TimeoutRestTemplate();
        final MappingJacksonHttpMessageConverter m = new MappingJacksonHttpMessageConverter();
        // Date fields in JSON are read and written with this pattern: day-month-year, a literal T,
        // the time of day, then a time-zone name. A server date in another shape fails to map.
        m.getObjectMapper().setDateFormat(new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss zzzzz"));
        restTemplate.getMessageConverters().add(m);

    }

    /**
     * Checks for null and then assigns, with no synchronization. Callers on different threads
     * could each see null the first time, and each would then construct its own ApiClient.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Returns a new HttpHeaders on each call, so a caller's later set calls change only its own
     * request. Content-Type and Accept are both JSON, and the remaining values identify the
     * device, the app build and the push registration.
     */
    private HttpHeaders buildHeaders() {
        final HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));
        List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
        acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
        requestHeaders.setAccept(acceptableMediaTypes);
        // Identifier, buildNumber and PackageName are read from DaycareUtilities and the
        // Application on every call, not cached here.
        requestHeaders.set("Identifier", DaycareUtilities.getAndroidId());
        requestHeaders.set("buildNumber", DaycareUtilities.getVersionCodeString());
        requestHeaders.set("PackageName", DaycareApplication.getInstance().getPackageName());
        requestHeaders.set("OS", String.format("%s %s,", "Android", Build.VERSION.RELEASE));
        requestHeaders.set("Manufacturer", Build.MANUFACTURER);
        requestHeaders.set("Model", String.format("%s | %s", Build.MANUFACTURER, Build.MODEL));
        requestHeaders.set("AppVersion", DaycareUtilities.getVersionNameAndCode());
        // getValidRegistrationId is sent as it is. updateAzureRegistrationId later replaces this
        // header with its own argument.
        requestHeaders.set("RegistrationId", PreferencesManager.getInstance().getValidRegistrationId());
        // The deviceGuid header is only sent once PreferencesManager holds a non-empty device id.
        // Before that, the header is left out rather than sent empty.
        if (!TextUtils.isEmpty(PreferencesManager.getInstance().getDeviceId())) {
            requestHeaders.set("deviceGuid", PreferencesManager.getInstance().getDeviceId());
        }
        return requestHeaders;
    }

    /**
     * GET with no body. Apart from the URL, the request is the device headers plus the stored
     * feeds timeStamp. The JSON response is mapped into FeedsResponse.
     */
    public ResponseEntity<FeedsResponse> getFeeds() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetFeedsByDevice");
        HttpHeaders requestHeaders = buildHeaders();
        // Each resource has its own stored timestamp getter. Keeping these separate lets one list
        // be fetched without touching the others' values.
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getFeedsTimeStamp());
        // Always sends the string false. String.valueOf(false) yields "false".
        requestHeaders.set("includeAgendas", String.valueOf(false));
        // A null body with headers gives a GET with no payload. Every parameter travels in the
        // headers.
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        // With RestTemplate's default error handler, a 4xx or 5xx status or an I/O failure throws
        // a RestClientException. That exception is not caught here, so it reaches the caller.
        ResponseEntity<FeedsResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, FeedsResponse.class);
        return response;
    }

    /**
     * Same header-only GET pattern as getFeeds, with the requests timestamp, mapped into
     * RequestsResponse.
     */
    public ResponseEntity<RequestsResponse> getRequests() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetRequestsForDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getRequestsTimeStamp());
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<RequestsResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, RequestsResponse.class);
        return response;
    }

    /**
     * Header-only GET with the message timestamp, mapped into TextMessagesResponse.
     */
    public ResponseEntity<TextMessagesResponse> getTextMessages() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetTextMessagesByDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getMessageTimeStamp());
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<TextMessagesResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, TextMessagesResponse.class);
        return response;
    }

    /**
     * Header-only GET with the pickups timestamp, mapped into PickupsResponse.
     */
    public ResponseEntity<PickupsResponse> getPickups() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetPickupsForDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getPickupsTimeStamp());
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<PickupsResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, PickupsResponse.class);
        return response;
    }

    /**
     * Header-only GET with the invoices timestamp, mapped into InvoicesResponse.
     */
    public ResponseEntity<InvoicesResponse> getInvoices() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetInvoicesByDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getInvoicesTimeStamp());
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<InvoicesResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, InvoicesResponse.class);
        return response;
    }

    /**
     * Header-only GET with the schedules timestamp, mapped into ClassSchedulesResponse.
     */
    public ResponseEntity<ClassSchedulesResponse> getClassSchedules() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetClassSchedulesForDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getSchedulesTimeStamp());
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<ClassSchedulesResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, ClassSchedulesResponse.class);
        return response;
    }

    /**
     * Header-only GET with the parent-messages timestamp, mapped into ParentMessagesResponse.
     */
    public ResponseEntity<ParentMessagesResponse> getParentMessages() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetParentMessagesForDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getParentMessagesTimeStamp());
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<ParentMessagesResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, ParentMessagesResponse.class);
        return response;
    }

    /**
     * POSTs the given message ids as a JSON body. The untyped response is returned as a
     * LinkedHashMap of whatever keys the server sends.
     */
    public ResponseEntity<LinkedHashMap> confirmMessageRead(int[] messageId) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/ConfirmMessageRead");
        HttpHeaders requestHeaders = buildHeaders();
        ConfirmMessageReadRequest confirmRequest = new ConfirmMessageReadRequest();
        // The caller's array is assigned directly, so several ids can be confirmed in one request.
        // For example, {4, 9} becomes a JSON array of two numbers in the ids field.
        confirmRequest.ids = messageId;
        HttpEntity<ConfirmMessageReadRequest> request = new HttpEntity<ConfirmMessageReadRequest>(confirmRequest, requestHeaders);
        // Using the raw LinkedHashMap type lets Jackson map any JSON object without a dedicated
        // response class.
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * Header-only GET with the activities timestamp, mapped into ActivitiesResponse.
     */
    public ResponseEntity<ActivitiesResponse> getActivities() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetActivitiesByDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("timeStamp", PreferencesManager.getInstance().getActivitiesTimeStamp());
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<ActivitiesResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, ActivitiesResponse.class);
        return response;
    }

    /**
     * Fills the query placeholders by a second String.format pass. Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    public ResponseEntity<LinkedHashMap> rateActivity(int activityId, int childId, float rate) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/RateActivity/?activityId=%d&childId=%d&rating=%d");
        // The cast drops the fraction of the rating rather than rounding it, so a rate of 4.7f is
        // sent as 4.
        url = String.format(Locale.US, url, childId, activityId, (int) rate);
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * Sends both ids as headers on a POST with no body.
     */
    public ResponseEntity<LinkedHashMap> updateAzureRegistrationId(String registrationId, String azureRegistrationId) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/UpdateAzureRegistrationId");
        HttpHeaders requestHeaders = buildHeaders();
        // set replaces the RegistrationId that buildHeaders took from preferences, so the server
        // sees the argument instead.
        requestHeaders.set("RegistrationId", registrationId);
        requestHeaders.set("AzureRegistrationId", azureRegistrationId);
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * GET with only the device headers. The reply is left as an untyped map.
     */
    public ResponseEntity<LinkedHashMap> getRegulationsAccordion() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetRegulationsAccordion");
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.GET, request, LinkedHashMap.class);
        return response;
    }

    /**
     * month and year go into the query string, both as decimal integers.
     */
    public ResponseEntity<LinkedHashMap> getMealsPerMonth(int year, int month) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetMealsPerMonth/?month=%d&year=%d");
        // The base URL is first placed into the template with a %s pass. This second pass then
        // fills the two %d slots in order, month first and year second.
        url = String.format(Locale.US, url, month, year);
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.GET, request, LinkedHashMap.class);
        return response;
    }

    /**
     * The date string and the child id travel as headers, not in the URL. The date is passed
     * through unchanged, so its format is up to the caller.
     */
    public ResponseEntity<DailyFormsResponse> getDailyForm(String dailyFormDate, int childId) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetDailyFormByDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("formDate", dailyFormDate);
        requestHeaders.set("childId", String.valueOf(childId));
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<DailyFormsResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, DailyFormsResponse.class);
        return response;
    }

    /**
     * Month and Year are sent as headers built with String.valueOf. For example, month 3 becomes
     * the header value "3".
     */
    public ResponseEntity<AttendanceResponse> getChildAbsences(int year, int month) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetChildAbsencesForDevice");
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("Month", String.valueOf(month));
        requestHeaders.set("Year", String.valueOf(year));
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<AttendanceResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, AttendanceResponse.class);
        return response;
    }

    /**
     * POSTs an AddAbsenseRequest JSON body for one child and date. Once the call succeeds, it
     * clears the cached attendance for that date.
     */
    public ResponseEntity<LinkedHashMap> addChildAbsence(String childAbsenceDate, int childId, boolean isGoing) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/AddChildAbsence");
        url = String.format(url, PreferencesManager.getInstance().getDeviceId());
        HttpHeaders requestHeaders = buildHeaders();
        AddAbsenseRequest addAbsenseRequest = new AddAbsenseRequest();
        addAbsenseRequest.childAbsenceDate = childAbsenceDate;
        addAbsenseRequest.childId = childId;
        addAbsenseRequest.isGoing = isGoing;
        // reason is always sent as an empty string. No reason argument is taken.
        addAbsenseRequest.reason = "";
        HttpEntity<AddAbsenseRequest> request = new HttpEntity<AddAbsenseRequest>(addAbsenseRequest, requestHeaders);
        // If the exchange throws, the cache-clearing step below is skipped and the exception
        // reaches the caller.
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        // Runs only if the POST did not throw. It drops the cached attendance month of the absence
        // date, so that month loads again. A date that fails to parse is only logged, and the
        // server response is still returned.
        try {
            AttendanceFragment.clearCachedAttendance(DaycareUtilities.parseDate(childAbsenceDate));
        } catch (ParseException ex) {
            Log.e(logTag, String.format("Error when adding absense , error : %s", ex.getMessage()), ex);
        }
        return response;
    }

    /**
     * POST with no body. Every parameter is placed in the query string.
     */
    public ResponseEntity<LinkedHashMap> joinActivity(int activityId, int childId, boolean isJoining) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/JoinActivity/?activityId=%d&childId=%d&isJoining=%b");
        // %b prints the boolean as true or false, while the two %d slots take the integers.
        url = String.format(Locale.US, url, childId, activityId, isJoining);
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * POST with no body. The device is identified only by the headers from buildHeaders.
     */
    public ResponseEntity<LinkedHashMap> resetDevice() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/ResetDevice");
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * GET with only the device headers, mapped into RegisterParentResponse.
     */
    public ResponseEntity<RegisterParentResponse> getRegistrationDetails() {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetRegistrationDetails");
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<RegisterParentResponse> response = restTemplate.exchange(url, HttpMethod.GET, request, RegisterParentResponse.class);
        return response;
    }

    /**
     * The three values go into the query string, and forceRegister is sent as a header.
     */
    public ResponseEntity<RegisterParentResponse> registerParentDevice(String mobileNumber, String contactGuid, int childId, boolean forceRegister) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/RegisterParentDevice/?contactGuid=%s&m=%s&c=%s");
        // This pass uses the default locale and three %s slots. An int given to %s is printed with
        // toString, for example 12 as "12".
        url = String.format(url, mobileNumber, contactGuid, childId);
        HttpHeaders requestHeaders = buildHeaders();
        // String.valueOf(boolean) gives "true" or "false" as the ForceRegister value.
        requestHeaders.set("ForceRegister", String.valueOf(forceRegister));
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<RegisterParentResponse> response = restTemplate.exchange(url, HttpMethod.POST, request, RegisterParentResponse.class);
        return response;
    }

    /**
     * Takes its base URL from DaycareApplication, not PreferencesManager, and appends Generate
     * directly with no service path. It can therefore run before a per-daycare service URL is
     * stored.
     */
    public ResponseEntity<LinkedHashMap> generateRegistrationCode(String mobileNumber) {
        String url = String.format("%s%s", DaycareApplication.getInstance().getServiceUrl(), "Generate/?m=%s");
        url = String.format(url, mobileNumber);
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * Uses the same application-level base URL as generateRegistrationCode, with the number and
     * code in the query and ForceRegister in a header.
     */
    public ResponseEntity<LinkedHashMap> verifyContact(String mobileNumber, String validationCode, boolean forceRegister) {
        String url = String.format("%s%s", DaycareApplication.getInstance().getServiceUrl(), "Verify/?m=%s&c=%s");
        url = String.format(url, mobileNumber, validationCode);
        HttpHeaders requestHeaders = buildHeaders();
        requestHeaders.set("ForceRegister", String.valueOf(forceRegister));
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * The child id goes in the query. The profile fields are sent as a JSON body built by the
     * EditProfileRequest constructor.
     */
    public ResponseEntity<LinkedHashMap> updateContactDetails(int childId, String firstName, String lastName, Integer titleId, Integer maritalStatusId, Integer socialStateId, String email, boolean basicDetails, String webUrl) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/UpdateContactDetails/?c=%d");
        url = String.format(Locale.US, url, childId);
        HttpHeaders requestHeaders = buildHeaders();
        // The nullable Integer ids are passed on as they are. Jackson writes a null one as JSON
        // null.
        EditProfileRequest editProfileRequest = new EditProfileRequest(firstName, lastName, titleId, maritalStatusId, socialStateId, email, basicDetails, webUrl);
        HttpEntity<EditProfileRequest> request = new HttpEntity<EditProfileRequest>(editProfileRequest, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * Reads the file at imagePath and POSTs its bytes as the body. On a missing or unreadable file
     * it logs and returns null. The stream is closed in finally on every path.
     */
    public ResponseEntity<LinkedHashMap> uploadContactImage(int contactId, int childId, String imagePath) {
        Log.d(logTag, "uploadProfileImage Started " + imagePath);
        FileInputStream fileInputStream = null;
        try {
            File file = new File(imagePath);
            fileInputStream = new FileInputStream(file);

            String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/UploadContactImage");
            HttpHeaders requestHeaders = buildHeaders();
            // These set calls replace the JSON values that buildHeaders put in. Connection Close
            // and no-cache are added for this upload only.
            requestHeaders.set("Connection", "Close");
            requestHeaders.set("Cache-Control", "no-cache");
            // Replaces the application/json Content-Type from buildHeaders, because the body is
            // raw bytes.
            requestHeaders.set("Content-Type", "binary/octet-stream");
            requestHeaders.set("Identifier", DaycareUtilities.getAndroidId());
            requestHeaders.set("buildNumber", DaycareUtilities.getVersionCodeString());
            requestHeaders.set("PackageName", DaycareApplication.getInstance().getPackageName());
            requestHeaders.set("OS", String.format("%s %s,", "Android", Build.VERSION.RELEASE));
            if (!TextUtils.isEmpty(PreferencesManager.getInstance().getDeviceId())) {
                requestHeaders.set("deviceGuid", PreferencesManager.getInstance().getDeviceId());
            }
            requestHeaders.set("contactId", String.valueOf(contactId));
            requestHeaders.set("childId", String.valueOf(childId));
            // Takes the text after the last dot. For "/pics/a.jpg", lastIndexOf gives the dot's
            // index, and plus one gives "jpg". With no dot, -1 + 1 = 0, so the whole path is sent.
            requestHeaders.set("extension", imagePath.substring(imagePath.lastIndexOf(".") + 1));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The buffer is sized from available() on the freshly opened file stream. For a local
            // file, that is normally the remaining length.
            int bytesAvailable = fileInputStream.available();
            byte[] buf = new byte[bytesAvailable];
            int bytesRead = fileInputStream.read(buf, 0, bytesAvailable);
            while (bytesRead > 0) {
                bos.write(buf, 0, bytesAvailable);
                bytesAvailable = fileInputStream.available();
                bytesRead = fileInputStream.read(buf, 0, bytesAvailable);
            }
            // The request body is the byte array buf. The ByteArrayHttpMessageConverter added
            // below writes it out as-is.
            HttpEntity<Object> request = new HttpEntity<Object>(buf, requestHeaders);
            // A separate template is created here, so the shared one's Jackson date format does
            // not apply. Because TimeoutRestTemplate is an inner class, this instance is tied to
            // the current ApiClient.
            TimeoutRestTemplate template = new TimeoutRestTemplate();
            final ByteArrayHttpMessageConverter m = new ByteArrayHttpMessageConverter();
            template.getMessageConverters().add(m);
            final MappingJacksonHttpMessageConverter mm = new MappingJacksonHttpMessageConverter();
            template.getMessageConverters().add(mm);
            // A RestClientException from this exchange is not one of the caught types. It passes
            // through finally, where the stream is closed, and on to the caller.
            ResponseEntity<LinkedHashMap> response = template.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
            return response;
        } catch (FileNotFoundException e) {
            Log.e(logTag, "uploadProfileImage ERROR, file unavailable");
        } catch (IOException e) {
            Log.e(logTag, "uploadProfileImage ERROR: " + imagePath + e.toString());
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "uploadProfileImage ERROR closing fileInputStream: " + imagePath + e.toString());
            }
        }
        // Reached only after a caught file error, so callers must handle null separately from an
        // HTTP error.
        return null;
    }

    /**
     * Sends a GET with the contact id in the query and only the device headers.
     */
    public ResponseEntity<LinkedHashMap> requestContactPin(int contactId) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/RequestContactPin/?c=%d");
        url = String.format(Locale.US, url, contactId);
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.GET, request, LinkedHashMap.class);
        return response;
    }

    /**
     * Same shape as requestContactPin, against RemoveContactPin.
     */
    public ResponseEntity<LinkedHashMap> removeContactPin(int contactId) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/RemoveContactPin/?c=%d");
        url = String.format(Locale.US, url, contactId);
        HttpHeaders requestHeaders = buildHeaders();
        HttpEntity<Object> request = new HttpEntity<Object>(null, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.GET, request, LinkedHashMap.class);
        return response;
    }

    /**
     * POSTs the text, the child ids and the event id as one JSON body.
     */
    public ResponseEntity<LinkedHashMap> addParentMessage(String comments, int[] childs, int eventId) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/AddParentMessage");
        HttpHeaders requestHeaders = buildHeaders();
        AddParentMessageRequest addParentMessageRequest = new AddParentMessageRequest();
        addParentMessageRequest.childIds = childs;
        addParentMessageRequest.parentMessageItemId = eventId;
        addParentMessageRequest.comments = comments;
        HttpEntity<AddParentMessageRequest> request = new HttpEntity<AddParentMessageRequest>(addParentMessageRequest, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * The isCheckeIn flag is sent as the dropping field, next to the child ids.
     */
    public ResponseEntity<LinkedHashMap> checkInParent(boolean isCheckeIn, int[] childs) {
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/CheckInParent");
        HttpHeaders requestHeaders = buildHeaders();
        CheckInRequest checkInRequest = new CheckInRequest();
        checkInRequest.childIds = childs;
        checkInRequest.dropping = isCheckeIn;
        HttpEntity<CheckInRequest> request = new HttpEntity<CheckInRequest>(checkInRequest, requestHeaders);
        ResponseEntity<LinkedHashMap> response = restTemplate.exchange(url, HttpMethod.POST, request, LinkedHashMap.class);
        return response;
    }

    /**
     * Downloads the file named by link into the public Downloads folder and returns a file Uri for
     * it. It returns null when the status is not 200 or when anything along the way throws.
     */
    public Uri getVideo(String link) {

        // The link is a URI variable of the template, so RestTemplate encodes it as one query value.
        String url = String.format("%s%s", PreferencesManager.getInstance().getServiceUrl(), "/DayCareServices/Service1.svc/GetVideo/?link={link}");

        // Own template, with converters that read the reply as a Resource instead of JSON.
        TimeoutRestTemplate t = new TimeoutRestTemplate();
        final ByteArrayHttpMessageConverter m = new ByteArrayHttpMessageConverter();
        t.getMessageConverters().add(m);
        final ResourceHttpMessageConverter resc = new ResourceHttpMessageConverter();
        t.getMessageConverters().add(resc);

        HttpHeaders headers = buildHeaders();
        headers.set("Connection", "Close");
        headers.set("Cache-Control", "no-cache");
        headers.set("Identifier", DaycareUtilities.getAndroidId());
        headers.set("buildNumber", DaycareUtilities.getVersionCodeString());
        headers.set("PackageName", DaycareApplication.getInstance().getPackageName());
        headers.set("OS", String.format("%s %s,", "Android", Build.VERSION.RELEASE));

        if (!TextUtils.isEmpty(PreferencesManager.getInstance().getDeviceId())) {
            headers.set("deviceGuid", PreferencesManager.getInstance().getDeviceId());
        }

        headers.setAccept(Arrays.asList(MediaType.ALL));
        // The entity has headers only and no body, for the GET.
        HttpEntity<byte[]> entity = new HttpEntity<byte[]>(headers);
        try {
            // The trailing link argument fills the {link} variable in the URL template.
            ResponseEntity<Resource> response = t.exchange(url, HttpMethod.GET, entity, Resource.class, link);

            // Only exactly 200 counts as success. Another 2xx status falls through to the null
            // return, while error statuses throw and are caught below.
            if (response.getStatusCode() == HttpStatus.OK) {
                String extension = DaycareUtilities.getFileExtension(link);
                // System.currentTimeMillis gives each download its own file name. The extension
                // comes from DaycareUtilities.getFileExtension applied to the link.
                String fileName = "video" + System.currentTimeMillis() + "." + extension;
                File file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
                // Creates an empty file before writing, so the Uri below points at an existing
                // path.
                file.createNewFile();
                Uri videoUri = Uri.fromFile(file);
                final Resource body = response.getBody();
                // try-with-resources closes both streams even if the copy throws. That exception
                // is then caught by the outer catch.
                try (InputStream in = body.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    IOUtils.copy(in, fos);
                    fos.flush();
                }
                return videoUri;
            }
        } catch (Exception ex) {
            Log.e("getVideo", "error", ex);
        }
        return null;
    }

    /**
     * RestTemplate subclass that sets a 30-second connect and read timeout on the request factory
     * the superclass constructor chose.
     */
    public class TimeoutRestTemplate extends RestTemplate {

        public TimeoutRestTemplate() {
            // 30 * 1000 = 30000 milliseconds, the unit both factories take for their timeouts.
            final int the30Seconds = 30 * 1000;
            // Only these two factory types are recognised. If the superclass picked a different
            // factory, no timeouts are set here and its own defaults apply.
            if (this.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
                ((SimpleClientHttpRequestFactory) this.getRequestFactory()).setConnectTimeout(the30Seconds);
                ((SimpleClientHttpRequestFactory) this.getRequestFactory()).setReadTimeout(the30Seconds);
            } else if (this.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
                ((HttpComponentsClientHttpRequestFactory) this.getRequestFactory()).setReadTimeout(the30Seconds);
                ((HttpComponentsClientHttpRequestFactory) this.getRequestFactory()).setConnectTimeout(the30Seconds);
            }
        }
    }

}

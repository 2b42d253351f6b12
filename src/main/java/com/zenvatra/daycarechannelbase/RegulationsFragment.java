/*
 * Shows the rules and regulations as HTML in a WebView. The text is read from a single cache file;
 * when that file is missing or empty, RegulationsService is started, and a non-empty HTML reply is
 * cached and shown. A forced-refresh argument, or the first visit as tracked by
 * PreferencesManager, deletes the cache first. The menu refresh action asks the service again
 * without deleting the cache.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvatra.daycarechannelbase.service.RegulationsService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

public class RegulationsFragment extends BaseScreenFragment implements ServiceResultReceiver.ResultListener {

    private WebView webView;
    private ServiceResultReceiver receiver;
    private View progressContainer;

    private ActivityNavigator host;
    private boolean refreshRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Fragment arguments are required; the flag is read here and used in onActivityCreated.
        refreshRequested = args.getBoolean("EXTRA_REFRESH");

        View v =
                inflater.inflate(R.layout.regulation, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressContainer = getActivity().findViewById(R.id.attendanceProgressBarContainer);

        webView = (WebView) getActivity().findViewById(R.id.regulation_web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        // The visibility flag is set right after, so apart from a forced refresh only the first
        // visit drops the cache.
        if(refreshRequested || !PreferencesManager.getInstance().isRegulationsVisible())
            FileCache.deleteFile("RULES_REGULATIONS_CACHE");

        PreferencesManager.getInstance().setRegulationsVisible(true);

        String cachedRegulations = FileCache.readFile("RULES_REGULATIONS_CACHE");

        // An empty cache file counts as missing, so the service is asked.
        if (cachedRegulations != null && !cachedRegulations.isEmpty()) {
            showRegulations(cachedRegulations);
        }
        else {
            // The empty image stays until showRegulations hides it.
            DaycareUtilities.setEmptyImageVisible(getActivity(), true);
            requestRegulations();
        }
    }

    private void showRegulations(String regulations) {
        DaycareUtilities.setEmptyImageVisible(getActivity(), false);
        // With a null base URL, relative links in the HTML resolve against about:blank.
        webView.loadDataWithBaseURL(null, regulations, "text/html", "UTF-8", null);
    }

    private void requestRegulations() {
        receiver = new ServiceResultReceiver(new Handler());
        receiver.setListener(this);

        Intent serviceIntent = new Intent(getActivity(), RegulationsService.class);
        serviceIntent.putExtra("EXTRA_RECEIVER", receiver);
        getActivity().startService(serviceIntent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The reply may arrive after the activity is gone; then no view is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Hide progress
        progressContainer.setVisibility(View.GONE);

        if (resultCode == Activity.RESULT_CANCELED) {
            // Show network problem message
            MessageHelper.getInstance().showProblemsMessage(getActivity());
            return;
        }

        String html = resultData.getString("EXTRA_REGULATIONS_DATA");

        // A null or empty reply changes nothing and leaves the current view in place.
        if (html != null && !TextUtils.isEmpty(html)) {
            // Cached before display, so the next visit shows it without a request.
            FileCache.writeFile(html, "RULES_REGULATIONS_CACHE");
            showRegulations(html);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        host = (ActivityNavigator) getActivity();
        // The host activity must implement ActivityNavigator, or this cast throws.
        host.selectNavigationItem(8);
        getActivity().setTitle(R.string.menu_regulations);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the refresh action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Refresh keeps the cache file: a successful reply overwrites it, and a failed one
            // leaves the old content. onReceiveResult hides the progress view again.
            progressContainer.setVisibility(View.VISIBLE);
            requestRegulations();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

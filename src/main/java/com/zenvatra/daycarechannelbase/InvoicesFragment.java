/*
 * Shows the account's invoices in two lists, unpaid and paid, switched by a pair of radio buttons.
 * Both lists are read from the database on every resume and after each InvoicesService result
 * other than 0. The checked button decides which list goes to a new InvoiceListAdapter. An invoice
 * id passed in the arguments is looked up once, its tab checked and the list scrolled to it.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.InvoicesService;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.util.List;

public class InvoicesFragment extends BaseScreenFragment
		implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		ServiceResultReceiver.ResultListener {

	private static final String TAG = InvoicesFragment.class
			.getSimpleName();

	private boolean refreshOnStart = false;
	private ListView invoiceList;
	private RadioButton unpaidButton;
	private RadioButton paidButton;
	private List<AccountingInvoiceEntity> paidInvoices;
	private List<AccountingInvoiceEntity> unpaidInvoices;
	private ActivityNavigator host;
	/**
	 * Comes from EXTRA_ACTION_ID, defaulting to -1; any value of 0 or below means no invoice to
	 * select, and it is reset to -1 after its first use.
	 */
	private int pendingInvoiceId;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Replaced on each refreshInvoices call; this fragment is its listener.
	 */
	private ServiceResultReceiver receiver;

	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		refreshOnStart = args.getBoolean("EXTRA_REFRESH");
		pendingInvoiceId = args.getInt("EXTRA_ACTION_ID", -1);
		return inflater.inflate(R.layout.invoices_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		invoiceList = (ListView) getActivity().findViewById(R.id.list);
		swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(
				R.id.swipe_container);
		unpaidButton = (RadioButton) getActivity().findViewById(R.id.unpaid);
		paidButton = (RadioButton) getActivity().findViewById(R.id.paid);
		unpaidButton.setOnClickListener(this);
		paidButton.setOnClickListener(this);

		swipeRefresh.setOnRefreshListener(this);
		// All invoices are marked read as soon as the screen is created.
		DAOManager.setInvoicesRead();
		if (refreshOnStart) {
			swipeRefresh.setRefreshing(true);
			refreshInvoices();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		host = (ActivityNavigator)getActivity();
		host.selectNavigationItem(11);
		getActivity().setTitle(R.string.menu_invoices);
		// Reloads from the database on every resume, so returning to the screen shows the stored
		// state.
		loadInvoices();
	}
	
	public void refreshInvoices() {
		if (ReachabilityManager.isReachable()) {
			receiver = new ServiceResultReceiver(new Handler());
			receiver.setListener(this);
			Intent invoicesIntent = new Intent(getActivity(), InvoicesService.class);
			invoicesIntent.putExtra("EXTRA_RECEIVER", receiver);
			getActivity().startService(invoicesIntent);
		} else {
			swipeRefresh.setRefreshing(false);
		}
	}
	

	@Override
	public
	void onRefresh() {
		refreshInvoices();
	}

	@Override
	public
	void onReceiveResult(int resultCode, Bundle bundle) {
		// The spinner stops before the activity check, so it stops even when the result is
		// dropped.
		swipeRefresh.setRefreshing(false);
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Code 0 shows the problem message; any other code reloads both lists from the database.
		if (resultCode == 0) {
			MessageHelper.getInstance().showProblemsMessage(getActivity());
		} else {
			loadInvoices();
		}
	}
	
	@Override
	public
	void onClick(View v) {
		// Both buttons take the same path; only a click that leaves a button checked acts, and
		// updateAdapter then reads which button is checked.
		boolean checked;
		if (v instanceof RadioButton) {
			checked = ((RadioButton) v).isChecked();
			switch (v.getId()) {
			case R.id.unpaid:
				if (checked) {
					applyInitialSelection();
				}
				break;
			case R.id.paid:
				if (checked) {
					applyInitialSelection();
				}
				break;
			}
		}
	}

	/*Load invoices from DB*/
	private void loadInvoices() {
		try {
			// getListOfInvoices(false) fills the unpaid list and true the paid list; on an
			// exception only a log entry is written and the shown adapter is left as it was.
			unpaidInvoices = DAOManager.getListOfInvoices(false);
			paidInvoices = DAOManager.getListOfInvoices(true);
			applyInitialSelection();
		} catch (Exception e) {
			Log.e(TAG, "error loading accountingInvoices from db", e);
		}
	}
	
	/**
	 * Searches unpaid first, then paid, counting position as the index in that list. Example: id
	 * 42 at index 3 of unpaid checks unpaid, sets its adapter and scrolls to 3. If the id is in
	 * neither list, the current tab is simply shown.
	 */
	private void selectPendingInvoice() {
		if (pendingInvoiceId > 0) {
			boolean found = false;
			int position = 0;
			for (AccountingInvoiceEntity accountingInvoice : unpaidInvoices) {
				if (accountingInvoice.id == pendingInvoiceId) {
					unpaidButton.setChecked(true);
					updateAdapter();
					found = true;
					break;
				}
				position++;
			}
			if (!found) {
				position = 0;
				for (AccountingInvoiceEntity accountingInvoice : paidInvoices) {
					if (accountingInvoice.id == pendingInvoiceId) {
						paidButton.setChecked(true);
						updateAdapter();
						found = true;
						break;
					}
					position++;
				}
			}
			if (found) {
				scrollToPosition(position);
			} else {
				updateAdapter();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public 
	void scrollToPosition(final int position) {
		// Waits 500 ms after the adapter is set, then on API 11 and up smooth-scrolls the row to
		// the top edge, or else jumps with setSelection.
		invoiceList.postDelayed(new Runnable() {
			
			@Override
			public 
			void run() {
				if (Build.VERSION.SDK_INT >= 11) {
					invoiceList.smoothScrollToPositionFromTop(position, 0);
				} else {
					invoiceList.setSelection(position);
				}				
			}
		}, 500);
	}	

	private
	void applyInitialSelection() {
		if (pendingInvoiceId > 0) {
			selectPendingInvoice();
			// Cleared after the first pass, so later reloads and tab clicks do not jump back to
			// this invoice.
			pendingInvoiceId = -1; // select the pending invoice only once
		} else {
			updateAdapter();
		}
	}

	private
	void updateAdapter() {
		boolean visible;
		// If neither button is checked, no adapter is set and the empty image is left unchanged.
		if (unpaidButton.isChecked()) {
			visible = unpaidInvoices.size() == 0;
			DaycareUtilities.setEmptyImageVisible(getActivity(), visible);
			invoiceList.setAdapter(new InvoiceListAdapter(unpaidInvoices,
														  getActivity()));
		} else if (paidButton.isChecked()) {
			visible = paidInvoices.size() == 0;
			DaycareUtilities.setEmptyImageVisible(getActivity(), visible);
			invoiceList.setAdapter(new InvoiceListAdapter(paidInvoices, getActivity()));
		}
	}
}

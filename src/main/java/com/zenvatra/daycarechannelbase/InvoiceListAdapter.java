/*
 * Turns a list of AccountingInvoiceEntity rows into list rows built from the shared feed_item
 * layout. Each row shows the invoice number, product text from DAOManager, the invoice date and a
 * status line. A zero balance shows the paid amount, otherwise the balance with a time span to the
 * due date, coloured by whether that date is still ahead. A row with a view link opens it through
 * an ACTION_VIEW intent when tapped.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.dcjuniors.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements ListAdapter directly; the observer methods keep no observers, so InvoicesFragment
 * shows new data by setting a new adapter.
 */
public
class InvoiceListAdapter implements ListAdapter {

	private Activity activity;
	private List<AccountingInvoiceEntity> invoices;
	/**
	 * The currency is read once when the adapter is built and used for every row it shows.
	 */
	private String currency;
	private DisplayMetrics metrics;

	public
	InvoiceListAdapter(List<AccountingInvoiceEntity> invoices, Activity activity) {
		this.invoices = invoices;
		this.activity = activity;
		// Stored with the other fields but not read by any method here.
		metrics = activity.getResources().getDisplayMetrics();
		currency = PreferencesManager.getInstance().getCurrency();
	}

	@Override
	public
	boolean isEmpty() {
		return invoices.size() == 0;
	}

	@Override
	public
	void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public
	void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public
	int getCount() {
		return invoices.size();
	}

	public
	AccountingInvoiceEntity getInvoice(int position) {
		return invoices.get(position);
	}

	@Override
	public
	Object getItem(int position) {
		return getInvoice(position);
	}

	@Override
	public
	long getItemId(int position) {
		AccountingInvoiceEntity invoice = getInvoice(position);
		// The invoice id is used as the row id, so hasStableIds relies on ids being unique within
		// the list.
		return invoice.id;
	}

	@Override
	public
	boolean hasStableIds() {
		return true;
	}

	@Override
	public
	View getView(int position, View convertView, ViewGroup parent) {
		final AccountingInvoiceEntity invoice = getInvoice(position);
		View view;
		// A recycled view keeps the previous invoice's content, so every widget below is set again
		// on each call, including the date and click listener.
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater
					.from(DaycareApplication.getInstance());
			// Inflated with a null parent and then returned to the list as the row view.
			view = inflater.inflate(R.layout.feed_item, null);
		}
		TextView leftTextView = (TextView) view.findViewById(R.id.top_label);
		ImageView leftImage1 = (ImageView) view.findViewById(R.id.child_image);
		ImageView leftImage2 = (ImageView) view
				.findViewById(R.id.child_image_2);
		ImageView leftImage3 = (ImageView) view
				.findViewById(R.id.child_image_3);
		ImageView moodImage = (ImageView) view.findViewById(R.id.image_feed);
		TextView rightTextView = (TextView) view
				.findViewById(R.id.description_label);
		TextView statusBarView = (TextView) view
				.findViewById(R.id.bottom_label);

		TextView dateView = (TextView) view.findViewById(R.id.date_label);

		View shareView = view.findViewById(R.id.share_view);
		// The second and third child images and the share view are hidden, and the status line is
		// always shown.
		leftImage2.setVisibility(View.GONE);
		leftImage3.setVisibility(View.GONE);
		statusBarView.setVisibility(View.VISIBLE);
		shareView.setVisibility(View.INVISIBLE);

		leftTextView.setText(String.format(Locale.getDefault(), activity
				.getResources().getString(R.string.invoice_no),
				invoice.invoiceNumber));

		rightTextView.setText(DAOManager.getInvoiceProducts(invoice));

		// Cleared first so a recycled row shows no date when this invoice has none.
		dateView.setText(null);
		if (invoice.invoiceDate != null) {
			dateView.setText(DaycareUtilities.formatDate(invoice.invoiceDate));
		}

		moodImage.setImageResource(R.drawable.invoice_logo);
		// Only a balance of exactly zero counts as paid and shows the full amount with the
		// currency.
		if (invoice.balance == 0) {
			statusBarView.setText(String.format(Locale.getDefault(),
					activity.getResources().getString(R.string.str_paid_invoice),
					currency, invoice.amount));
			statusBarView.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
		} else {
			// Formats currency, balance and the span from now to the due date, using the "before"
			// and "immediately" strings, into the unpaid template.
			statusBarView.setText(
					String.format(Locale.getDefault(),
							activity.getResources().getString(R.string.str_unpaid_invoice),
							currency,
							invoice.balance,
							DaycareUtilities.formatTimeSpan(
									new Date(),
									invoice.dueDate,
									DaycareApplication.getInstance().getResources().getString(R.string.str_before),
									DaycareApplication.getInstance().getResources().getString(R.string.str_immediately),
									true)));
			// Blue when the due date is still ahead; orange when it has passed or is exactly now.
			if (invoice.dueDate.after(new Date())) {
				statusBarView.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.blue_1));
			} else {
				statusBarView.setTextColor(DaycareApplication.getInstance().getResources().getColor(R.color.orange));
			}
		}

		ImageView oldChildImage = leftImage1;
		// The first child image shows the invoice's child, loaded by DaycareUtilities.
		DaycareUtilities.loadChildImage(activity, invoice.child, oldChildImage);

		// An empty or null link removes the listener, so a recycled row cannot open a link from an
		// earlier invoice.
		if (!TextUtils.isEmpty(invoice.viewLink)) {
			view.setOnClickListener(new View.OnClickListener() {
				public
				void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW,
										  Uri.parse(invoice.viewLink));
					activity.startActivity(i);
				}
			});
		} else {
			view.setOnClickListener(null);
		}

		return view;
	}

	@Override
	public
	int getItemViewType(int position) {
		// All rows share one layout, so a single view type is reported.
		return 0;
	}

	@Override
	public
	int getViewTypeCount() {
		return 1;
	}

	@Override
	public
	boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public
	boolean isEnabled(int position) {
		return true;
	}
}

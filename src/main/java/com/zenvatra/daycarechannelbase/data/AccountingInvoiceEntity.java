/*
 * Invoice record that is both an ORMLite table and a Jackson JSON target. Unknown JSON keys are
 * skipped, and @JsonIgnore fields live only on the device. childId and productIds have no
 * @DatabaseField, so they exist only in parsed JSON and are never stored. The invoice's products
 * are reached through the lazy invoiceProducts collection of join rows.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountingInvoiceEntity {

    /**
     * Local key generated by the database and never read from JSON.
     */
    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    /**
     * Server id, indexed so lookups by it avoid a table scan.
     */
    @DatabaseField(index = true)
    public int invoiceSharingId;

    @DatabaseField
    public int frameworkId;

    @DatabaseField
    public double balance;

    @DatabaseField
    public double amount;

    @DatabaseField
    public String invoiceNumber;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date invoiceDate;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date dueDate;

    @DatabaseField
    public String viewLink;

    @DatabaseField
    public String invoiceId;

    @DatabaseField
    public String customerId;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    @DatabaseField
    public String modifyDate;

    /**
     * foreignAutoRefresh loads the full child row every time an invoice is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public ChildEntity child;

    public int childId;

    public List<String> productIds;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<AccountingInvoiceProductEntity> invoiceProducts;
}

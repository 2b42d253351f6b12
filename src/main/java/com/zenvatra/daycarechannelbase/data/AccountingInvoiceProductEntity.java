/*
 * Join row linking one invoice to one product. Both links are @JsonIgnore, so JSON never fills
 * them.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountingInvoiceProductEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    /**
     * foreignAutoRefresh is off, so a read fills only the invoice's id.
     */
    @DatabaseField(columnName = "invoice", foreign = true)
    @JsonIgnore
    public AccountingInvoiceEntity invoice;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public AccountingProductEntity product;
}

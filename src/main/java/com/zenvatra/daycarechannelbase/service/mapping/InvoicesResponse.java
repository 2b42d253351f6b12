/*
 * Accounting payload: products and invoices parsed straight into their stored entity types.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.AccountingProductEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InvoicesResponse {
    public List<AccountingProductEntity> accountingProducts;
    public List<AccountingInvoiceEntity> accountingInvoices;
}

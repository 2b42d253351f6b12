/*
 * Combined sync payload: registration details plus every entity list the app stores. Each list is
 * parsed directly into its ORMLite entity type, so JSON-only fields such as childId arrive filled,
 * while @JsonIgnore fields such as isRead keep their defaults. A list missing from the JSON stays
 * null.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.AccountingInvoiceEntity;
import com.zenvatra.daycarechannelbase.data.AccountingProductEntity;
import com.zenvatra.daycarechannelbase.data.ActivityEntity;
import com.zenvatra.daycarechannelbase.data.AlbumEntity;
import com.zenvatra.daycarechannelbase.data.ChildSubscriptionEntity;
import com.zenvatra.daycarechannelbase.data.DailyFormEntity;
import com.zenvatra.daycarechannelbase.data.MediaEntity;
import com.zenvatra.daycarechannelbase.data.PickUpEntity;
import com.zenvatra.daycarechannelbase.data.RequestEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedsResponse {
    public RegisterParentResponse registrationDetails;
    public List<ActivityEntity> activities;
    public List<RequestEntity> requests;
    /**
     * The JSON key here is singular, dailyForm, unlike dailyForms in DailyFormsResponse.
     */
    public List<DailyFormEntity> dailyForm;
    public List<AlbumEntity> albums;
    public List<MediaEntity> media;
    public List<TextMessageEntity> textMessages;
    public List<ChildSubscriptionEntity> childSubscriptions;
    public List<PickUpEntity> pickups;
    public List<AccountingProductEntity> accountingProducts;
    public List<AccountingInvoiceEntity> accountingInvoices;
}

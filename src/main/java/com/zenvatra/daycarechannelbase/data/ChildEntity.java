/*
 * Record of one child, persisted with ORMLite and mapped from JSON with Jackson, which skips
 * unknown properties. The local generated id is separate from the indexed childId, and the birth
 * date is kept as three separate ints. Related records are lazy foreign collections left out of
 * JSON.
 */
package com.zenvatra.daycarechannelbase.data;

import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildEntity extends DaycareChannelEntity{

    /**
     * The database assigns this id on insert, while childId is indexed for lookups.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(index = true)
    public int childId;

    @DatabaseField
    public String childName;

    @DatabaseField
    public String className;

    @DatabaseField
    public String gender;

    @DatabaseField
    public String imageUrl;

    @DatabaseField
    public int classId;

    @DatabaseField
    public int birthYear;

    @DatabaseField
    public int birthMonth;

    @DatabaseField
    public int birthDay;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<ActivityChildEntity> activities;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<AccountingInvoiceEntity> invoices;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<PickUpEntity> pickups;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<DailyFormEntity> dailyForms;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<RequestEntity> requests;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<ChildSubscriptionEntity> childSubscriptions;

    @Override
    public List<?> getAll() {
        return null;
    }

    /**
     * The stored imageUrl is left unchanged, and the full form is computed on every call.
     */
    public String fullImageUrl() {
        return DaycareUtilities.getImageUrl(imageUrl);
    }
}

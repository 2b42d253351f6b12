/*
 * Record of one contact, persisted with ORMLite, with Jackson mapping short JSON keys such as "f",
 * "l" and "pn" onto readable fields and skipping unknown keys. The JSON "id" fills contactId,
 * which is kept apart from the local generated id. Pickups are a lazy foreign collection left out
 * of JSON.
 */
package com.zenvatra.daycarechannelbase.data;

import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactEntity extends DaycareChannelEntity{
    /**
     * This key is ignored by Jackson, so an incoming JSON "id" sets contactId and never overwrites
     * the database-generated id.
     */
    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField
    @JsonProperty("f")
    public String firstName;

    @DatabaseField
    @JsonProperty("l")
    public String lastName;

    @DatabaseField
    @JsonProperty("email")
    public String email;

    @DatabaseField
    @JsonProperty("img")
    public String imageUrl;

    @DatabaseField
    @JsonProperty("pn")
    public String phoneNumber;

    @DatabaseField
    @JsonProperty("r")
    public String relationship;

    @DatabaseField
    @JsonProperty("id")
    public int contactId;

    @DatabaseField
    @JsonProperty("rem")
    public boolean canRemovePin;

    @DatabaseField
    @JsonProperty("req")
    public boolean canRequestPin;

    @DatabaseField
    @JsonProperty("edit")
    public boolean canEditProfile;

    @DatabaseField
    @JsonProperty("g")
    public String gender;

    @DatabaseField
    @JsonProperty("by")
    public int birthYear;

    @DatabaseField
    @JsonProperty("bm")
    public int birthMonth;

    @DatabaseField
    @JsonProperty("bd")
    public int birthDay;

    @ForeignCollectionField(eager = false)
    @JsonIgnore
    public ForeignCollection<PickUpEntity> pickups;

    /**
     * isMainUser is persisted but left out of JSON, so it changes only through code in the app.
     */
    @DatabaseField
    @JsonIgnore
    public boolean isMainUser;

    @Override
    public List<?> getAll() {
        return null;
    }

    /**
     * The stored imageUrl is left unchanged, and the full form comes from
     * DaycareUtilities.getImageUrl on every call.
     */
    public String fullImageUrl() {
        return DaycareUtilities.getImageUrl(imageUrl);
    }
}

/*
 * Product record stored by ORMLite and read from JSON. productId is the server's indexed string
 * key, and id is the local generated key.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountingProductEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public String productId;

    @DatabaseField
    public String name;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    public int frameworkId;
}

/*
 * Album record read from JSON and stored by ORMLite. albumId is the indexed server key and id is
 * the local one. MediaEntity rows link to it through their album field.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int albumId;

    @DatabaseField
    public String title;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date albumDate;

    @DatabaseField
    public boolean deleted;
}

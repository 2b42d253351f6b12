/*
 * Photo or video entry in an album, read from JSON and stored by ORMLite. Server fields come from
 * JSON. localLink and isDownloading are JSON-ignored columns that hold the device's own download
 * state, so a fresh parse leaves them null and false.
 */
package com.zenvatra.daycarechannelbase.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaEntity {

    @DatabaseField(generatedId = true)
    @JsonIgnore
    public int id;

    @DatabaseField(index = true)
    public int albumMediaId;

    /**
     * JSON-only id with no column; album holds the stored link.
     */
    public int albumId;

    /**
     * Loaded in full with each media row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @JsonIgnore
    public AlbumEntity album;

    @DatabaseField
    @JsonDeserialize(using = DaycareDateDeSerializer.class)
    public Date mediaDate;

    @DatabaseField
    public String title;

    /**
     * Server link, kept separate from localLink so the two are never mixed up.
     */
    @DatabaseField
    public String link;

    @DatabaseField
    public String thumbnail;

    @DatabaseField
    public String mediaType;

    @DatabaseField
    public boolean deleted;

    @DatabaseField
    @JsonIgnore
    public boolean isRead;

    @DatabaseField
    public String modifyDate;

    @DatabaseField
    @JsonIgnore
    public String localLink;

    @DatabaseField
    @JsonIgnore
    public boolean isDownloading;
}

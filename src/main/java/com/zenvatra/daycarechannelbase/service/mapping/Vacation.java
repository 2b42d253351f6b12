/*
 * One vacation date as a string, with a reason and a deleted flag.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Vacation {
    public String vacationDate;
    public String reason;
    public boolean deleted;
}

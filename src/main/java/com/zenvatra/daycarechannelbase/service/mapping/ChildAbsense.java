/*
 * One child's absence date as a string, with a deleted flag.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildAbsense {
    public int childId;
    public String childAbsenceDate;
    public boolean deleted;
}

/*
 * Body giving a child's attendance choice for a date, with a reason. The date is a plain string.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddAbsenseRequest {
    public String childAbsenceDate;
    public int childId;
    public boolean isGoing;
    public String reason;
}

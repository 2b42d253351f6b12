/*
 * Body listing child ids together with a dropping flag.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInRequest {
    public int[] childIds;
    public boolean dropping;
}

/*
 * JSON body holding a list of daily forms; unknown keys are skipped.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.DailyFormEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyFormsResponse {
    public List<DailyFormEntity> dailyForms;
}

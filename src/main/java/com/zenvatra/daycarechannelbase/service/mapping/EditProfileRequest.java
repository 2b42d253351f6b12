/*
 * Profile update body, set in full by one constructor call. Jackson cannot deserialize it without
 * a no-argument constructor, so it is built in code and written out.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EditProfileRequest {
    public String firstName;
    public String lastName;
    /**
     * The birth date parts are boxed Integers, so each can stay null; the removeLink flag is a
     * primitive and always has a value.
     */
    public Integer birthDay;
    public Integer birthMonth;
    public Integer birthYear;
    public String email;
    public boolean removeLink;
    public String cellPhone;

    public EditProfileRequest(String firstName, String lastName, Integer birthDay, Integer birthMonth, Integer birthYear,
                              String email, boolean removeLink, String cellPhone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthDay = birthDay;
        this.birthMonth = birthMonth;
        this.birthYear = birthYear;
        this.email = email;
        this.removeLink = removeLink;
        this.cellPhone = cellPhone;
    }
}

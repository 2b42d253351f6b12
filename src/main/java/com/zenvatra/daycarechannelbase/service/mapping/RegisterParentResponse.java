/*
 * Registration result. It carries the device id, the daycare's name, logo and currency, an on/off
 * switch per app section, attendance UUIDs, the user's own contact, other contacts and the
 * children. Children and contacts are parsed straight into their stored entity types.
 */
package com.zenvatra.daycarechannelbase.service.mapping;

import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ContactEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterParentResponse {
    public String deviceId;
    public String name;
    public String logo;
    public String currency;
    public int accountingFrameworkId;
    public int notificationId;
    /**
     * Primitive booleans, so any switch missing from the JSON comes out false.
     */
    public boolean pickupsEnabled;
    public boolean agendaEnabled;
    public boolean requestsEnabled;
    public boolean messagesEnabled;
    public boolean mediaEnabled;
    public boolean attendanceEnabled;
    public boolean eventsEnabled;
    public boolean menuEnabled;
    public boolean regulationsEnabled;
    public boolean timetableEnabled;
    public boolean canAddContacts;
    public List<String> attendanceUuids;
    public List<ChildEntity> children;
    public ContactEntity user;
    public List<ContactEntity> contacts;
}

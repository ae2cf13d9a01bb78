/*
 * Mutable holder of a contact id, display name and number, set one field at a time. The id can be
 * set but has no getter here, so only the name and number are read back.
 */
package com.pelrivan.mylauncher.models;

/**
 * One phone number of a contact, as the contact picker lists it.
 */
public class ContactInfo {
    private long contactId;
    private String contactName;
    private String contactNumber;

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
}

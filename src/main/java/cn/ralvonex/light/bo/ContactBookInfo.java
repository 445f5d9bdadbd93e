/*
 * Plain holder for one phone contact: a display name, a number, a photo as an Android Bitmap and a
 * sort key. There is no parsing or validation, so each field stays null until its setter is
 * called. Nothing ties the fields together, so a contact may have a number with no name or photo.
 */
package cn.ralvonex.light.bo;

import android.graphics.Bitmap;

 public class ContactBookInfo {

    private String mContactName;
    private String mContactNumber;
    private Bitmap mContactPhoto;
    private String mContactSortKey;

    public String getContactName() {
        return mContactName;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public Bitmap getContactPhoto() {
        return mContactPhoto;
    }

    public String getContactSortKey() {
        return mContactSortKey;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.mContactNumber = contactNumber;
    }

    public void setContactPhoto(Bitmap contactPhoto) {
        this.mContactPhoto = contactPhoto;
    }

    public void setContactSortKey(String contactSortKey) {
        this.mContactSortKey = contactSortKey;
    }
}

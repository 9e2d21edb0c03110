/*
 * Plain holder for a profile's name, phone, mail, photo and icon resource number; the text getters
 * turn null into an empty string.
 */
package com.prinevia.toy.aCall.domain.entity;

import android.graphics.Bitmap;

public class ProfileItem {

    private String name;
    private String tel;
    private String mail;
    private Bitmap photo;
    private int res;

    public ProfileItem() {
        // -1 marks no resource icon; CreateShortcutUsecaseImpl treats any value of 0 or more as
        // one and then ignores the photo.
        this.res = -1;
    }

    public ProfileItem(String name, String tel, String mail, Bitmap photo, int res) {
        this.name = name;
        this.tel = tel;
        this.mail = mail;
        this.photo = photo;
        this.res = res;
    }

    public String getName() {
        if (this.name != null) {
            return this.name;
        } else {
            return "";
        }
    }

    public String getTel() {
        if (this.tel != null) {
            return this.tel;
        } else {
            return "";
        }
    }


    public String getMail() {
        if (this.mail != null) {
            return this.mail;
        } else {
            return "";
        }
    }

    /**
     * Returns null when no photo is set, so callers must check before use.
     */
    public Bitmap getPhoto() {
        if (this.photo != null) {
            return this.photo;
        } else {
            return null;
        }
    }

    public int getPhotoRes() {
        return res;
    }

    public void setPhotoRes(int res) {
        this.res = res;
    }

}

/*
 * Carries one message template: a main text, a sub text and an SMS or mail type. It implements
 * Parcelable so it can be passed in an Intent or Bundle. writeToParcel and the Parcel constructor
 * must keep the same field order: mainText, subText, type.
 */
package com.prinevia.toy.aCall.domain.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateItem implements Parcelable {


    public static final int TYPE_SMS = 0;
    public static final int TYPE_MAIL = 1;

    public String mainText;
    public String subText;
    /**
     * 0 is TYPE_SMS and 1 is TYPE_MAIL; the values match TemplateType.
     */
    public int type;

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only sizes the array.
     */
    public static final Parcelable.Creator<TemplateItem> CREATOR = new Parcelable.Creator<TemplateItem>() {
        @Override
        public TemplateItem createFromParcel(Parcel source) {
            return new TemplateItem(source);
        }

        @Override
        public TemplateItem[] newArray(int size) {
            return new TemplateItem[size];
        }
    };


    public TemplateItem(String main , String sub , int type) {
        this.mainText = main ;
        this.subText = sub ;
        this.type = type ;
    }

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    /// 以下 Parcelable を利用する場合、必要

    protected TemplateItem(Parcel in) {
        // Reads the two strings and then the int in write order; changing one side alone scrambles
        // the fields.
        this.mainText = in.readString();
        this.subText = in.readString();
        this.type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mainText);
        dest.writeString(this.subText);
        dest.writeInt(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}

/*
 * Int codes for how an icon is shown: none, default, address book or image.
 */
package com.prinevia.toy.aCall.domain.entity;

public class IconType {
    //アイコン表示種類
    public static final int NONE = 0;
    public static final int DEF_ICON = 1;
    public static final int ADDRESSBOOK_ICON = 2;
    public static final int IMAGE_ICON = 3;

}

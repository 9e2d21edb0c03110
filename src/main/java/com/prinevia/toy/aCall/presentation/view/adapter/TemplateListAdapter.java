/*
 * Renders template entries (SMS or mail) as list rows and switches every row between a send mode
 * and an edit mode whose edit icon blinks. getView either inflates template_item and caches its
 * four child views in a holder stored in the row's tag, or reuses that cached holder.
 * setTemplateItem then fills the text, line limits, type icon and edit icon from the item and the
 * current mode. The mode field is read at bind time, so rows already on screen keep their look
 * after setMode until they are bound again.
 */
package com.prinevia.toy.aCall.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.ArrayList;

public class TemplateListAdapter extends ArrayAdapter<TemplateItem> {

    /**
     * Mode values for setMode; a mode equal to neither leaves the edit icon's visibility and
     * animation as the recycled row had them.
     */
    final int MODE_SEND = 0;
    final int MODE_EDIT = 1;
    int mode = MODE_SEND;

    /**
     * Line caps used in setTemplateItem: an SMS row's main text and a mail row's main text both
     * get 3 lines, and a mail row's sub text gets 2.
     */
    final int MAX_MAIL_TEXT_LINE = 2;
    final int MAX_SMS_TEXT_LINE = 3;

    public TemplateListAdapter(Context context) {
        // Layout resource 0 is passed because getView inflates its own row layout; the adapter
        // starts empty and is filled through add.
        super(context, 0);
    }

    private class ViewHolder {
        TextView mainText;
        TextView subText;
        ImageView imageEdit;
        ImageView imageType;
    }

    /**
     * Static, so one AlphaAnimation is shared by every edit icon of every adapter instance and the
     * icons blink in step; it is built lazily on the first edit-mode bind and cancelled and reset
     * on send-mode binds.
     */
    static Animation animation;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        TemplateItem item = getItem(position);

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child lookups are cached once; recycled rows skip findViewById through the tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.mainText = convertView.findViewById(R.id.text_msg_main);
            viewHolder.subText = convertView.findViewById(R.id.text_msg_sub);
            viewHolder.imageEdit = convertView.findViewById(R.id.image_edit);
            viewHolder.imageType= convertView.findViewById(R.id.image_msg_type);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setTemplateItem(viewHolder, item);

        return convertView;
    }

    /**
     * Builds a new list in adapter order; adding or removing through the adapter later does not
     * change the returned list, though the items are the same objects.
     */
    public ArrayList<TemplateItem> getItemList() {
        int size = this.getCount();

        ArrayList<TemplateItem> itemArrayList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            itemArrayList.add(this.getItem(i));
        }
        return itemArrayList;
    }

    @Override
    public void add(TemplateItem object) {
        super.add(object);
    }

    /**
     * Negative positions and positions at or past getCount are ignored, so any position on an
     * empty adapter does nothing.
     */
    public void remove(int position) {
        if ((position < 0) || (position >= this.getCount())) {
            return;
        }
        TemplateItem item = this.getItem(position);
        this.remove(item);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void setTemplateItem(ViewHolder holder, TemplateItem item) {
        if (holder == null) {
            return;
        }

        // A null item only clears both texts; visibility, line limits, type icon and edit icon
        // keep what the recycled row had.
        if (item == null) {
            holder.mainText.setText("");
            holder.subText.setText("");

        } else {
            // main text (type 0: SMS, type 1: mail)
            if (item.type == TemplateItem.TYPE_SMS) {
                holder.subText.setVisibility(View.GONE);
                holder.mainText.setMaxLines(MAX_SMS_TEXT_LINE);
                holder.imageType.setImageResource(R.drawable.ic_sms);
                if ((item.subText != null) && (item.subText.length() > 0)) {
                    holder.mainText.setText(item.subText);
                } else {
                    holder.mainText.setText("");
                }

            } else if (item.type == TemplateItem.TYPE_MAIL) {
                holder.subText.setVisibility(View.VISIBLE);
                holder.mainText.setMaxLines(MAX_SMS_TEXT_LINE);
                holder.subText.setMaxLines(MAX_MAIL_TEXT_LINE);
                holder.imageType.setImageResource(R.drawable.ic_mail);
                if ((item.mainText != null) && (item.mainText.length() > 0)) {
                    holder.mainText.setText(item.mainText);
                } else {
                    holder.mainText.setText("");
                }

                // sub text
                if ((item.subText != null) && (item.subText.length() > 0)) {
                    holder.subText.setText(item.subText);
                } else {
                    holder.subText.setText("");
                }
            }

            // Mode
            if (mode == MODE_SEND) {
                holder.imageEdit.setVisibility(View.GONE);
                if (animation != null) {
                    animation.cancel();
                    animation.reset();
                }
                holder.imageEdit.clearAnimation();

            } else if (mode == MODE_EDIT) {
                holder.imageEdit.setVisibility(View.VISIBLE);
                if (animation == null) {
                    // Fades from opaque to transparent over 1000 ms, then reverses, forever: one
                    // full blink takes 2 seconds.
                    animation = new AlphaAnimation(1.0f, 0);
                    animation.setDuration(1000);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                }
                holder.imageEdit.startAnimation(animation);
            }
        }
    }
}

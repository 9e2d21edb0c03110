/*
 * Shows a dialog that lets the user pick one icon from the R.array.icon_resources array, laid out
 * as list rows of ICON_ROW_NUM icons each. onCreateDialog copies the array's drawable ids into
 * icon_resources and packs them into Item rows, padding the last row with -1. CustomAdapter then
 * draws each row and hides the padded slots. Tapping an icon logs a Firebase view_item event,
 * posts an OnLoadedEvent carrying the icon's flat index on the default EventBus, and dismisses the
 * dialog.
 */
package com.prinevia.toy.aCall.presentation.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IconImageSelectDialogFragment extends DialogFragment {

    private static final String TAG = "IconImageSelectDialog";

    private final String ICON_PICKER_TITLE = "title";
    /**
     * Slot view ids within one row; their count becomes ICON_ROW_NUM. Each id must exist in the
     * icon_item layout, since getView calls setImageResource or setVisibility on the view it
     * finds.
     */
    public static final int[] iconViewRowId = {R.id.icon_row_0, R.id.icon_row_1, R.id.icon_row_2};
    public static final int ICON_ROW_NUM = iconViewRowId.length;

    Activity mActivity;

    int[] icon_resources;
    CustomAdapter adapter;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * One list row holding up to ICON_ROW_NUM drawable ids. An index outside 0..ICON_ROW_NUM-1
     * reads back as -1 and is ignored when written.
     */
    public class Item {
        final int ICON_ROW_NUM = IconImageSelectDialogFragment.ICON_ROW_NUM;
        private int[] iconResource;

        public Item() {
            iconResource = new int[ICON_ROW_NUM];
        }

        public int getIconResource(int idx) {
            if ((idx < 0) || (idx >= ICON_ROW_NUM)) return -1;
            return iconResource[idx];
        }

        public void setIconResource(int idx, int resource) {
            if ((idx < 0) || (idx >= ICON_ROW_NUM)) return;
            iconResource[idx] = resource;
        }

    }

    /**
     * Renders Item rows. Each slot's click maps back to the icon's index in icon_resources.
     */
    public class CustomAdapter extends ArrayAdapter<Item> {
        final int ICON_ROW_NUM = IconImageSelectDialogFragment.ICON_ROW_NUM;
        final int[] iconViewRowId = IconImageSelectDialogFragment.iconViewRowId;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = getItem(position);

            if (convertView == null) {
                // Inflated without a parent. A recycled convertView is reused as is, but every
                // slot's visibility is set again below, so padding from an earlier row does not
                // leak into the next one.
                convertView = inflater.inflate(R.layout.icon_item, null);
            }

            final ImageView[] iconViewRow = new ImageView[ICON_ROW_NUM];

            for (int i =0; i < ICON_ROW_NUM; i++) {
                iconViewRow[i] = convertView.findViewById(iconViewRowId[i]);

                // An id of 0 or less marks padding (-1) or an array entry that getResourceId could
                // not resolve (default 0), so the slot is hidden.
                if (item.getIconResource(i) > 0) {
                    iconViewRow[i].setImageResource(item.getIconResource(i));
                    iconViewRow[i].setVisibility(View.VISIBLE);
                    final int idx = i;
                    iconViewRow[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Turns row and slot back into the flat array index: row 2, slot 1
                            // gives 2 * 3 + 1 = 7.
                            int iconIdx = position * ICON_ROW_NUM + idx;
                            logSelectPhotoEvent(iconIdx);
                            // The event carries this index, not the drawable id.
                            postOnLoadedEvent(iconIdx);
                            dismiss();
                        }
                    });
                } else {
                    iconViewRow[i].setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title;
        mActivity = getActivity();

        title = getString(R.string.label_icon);

        if (getArguments() != null) {
            String arg = getArguments().getString(ICON_PICKER_TITLE);
            // The argument replaces the default R.string.label_icon title only when it is longer
            // than one character; null, empty or one-character values keep the default.
            if ((arg != null) && (arg.length() > 1)) {
                title = arg;
            }
        }

        // Must be set before any icon can be tapped, because logSelectPhotoEvent uses it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        TypedArray typedArray = getResources().obtainTypedArray(R.array.icon_resources);
        int size = typedArray.length();
        icon_resources = new int[size];
        for (int i = 0; i < size; i++) {
            icon_resources[i] = typedArray.getResourceId(i, 0);
        }
        // The ids were already copied into icon_resources, so the TypedArray can be released here.
        typedArray.recycle();

        View listView = getActivity().getLayoutInflater().inflate(R.layout.fragment_icon_select_listview, null);

        List<Item> objects = new ArrayList<Item>();
        // Row count is length / ICON_ROW_NUM rounded up. For example, 7 icons give 3 rows, and the
        // last row holds icon 6 followed by -1, -1; 6 icons give 2 rows.
        for (int i = 0; i < (icon_resources.length + ICON_ROW_NUM - 1) / ICON_ROW_NUM; i++) {
            Item item = new Item();
            for (int j = 0; j < ICON_ROW_NUM; j++) {
                if ((i * ICON_ROW_NUM + j) < icon_resources.length) {
                    item.setIconResource(j, icon_resources[i * ICON_ROW_NUM + j]);
                } else {
                    item.setIconResource(j, -1);
                }
            }
            objects.add(item);
        }

        // A layout id of 0 is fine here because getView is overridden and inflates icon_item
        // itself.
        adapter = new CustomAdapter(getActivity(), 0, objects);
        ListView iconListView = listView.findViewById(R.id.icon_listview);
        iconListView.setAdapter(adapter);
        
        // The cancel button has a null listener, so it only closes the dialog and posts no event.
        return new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Payload of the selection; res holds the flat index into icon_resources.
     */
    public class OnLoadedEvent {
        public int res;
        public OnLoadedEvent(int res) {
            this.res = res;
        }
    }

    private void postOnLoadedEvent(int res) {
        EventBus.getDefault().post(new OnLoadedEvent(res));
    }

    private void logSelectPhotoEvent(int dataId) {
        Bundle bundle = new Bundle();
        // The item id is "icon_" plus the flat index, for example icon_7.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "icon_" + dataId);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}

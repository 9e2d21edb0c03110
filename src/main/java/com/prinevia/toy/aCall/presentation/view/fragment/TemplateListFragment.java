/*
 * Shows the template list in one of two modes, send and edit, which the options menu and the
 * floating action button switch between. onResume attaches a banner ad to a container in the host
 * activity, binds the TemplateListPresenter, asks it to load the list and wires the click
 * handlers; onPause removes and destroys that ad. The presenter calls back through the
 * TemplateListView methods: showView with the items, showSnackbar, and throwStartActivity. A tap
 * sends the template in send mode, or opens EditTemplateActivity in edit mode. A long press opens
 * the editor in either mode, and the FAB adds a new template or ends edit mode.
 */
package com.prinevia.toy.aCall.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.domain.usecase.GDPR_adMob_UseCaseImpl;
import com.prinevia.toy.aCall.presentation.presenter.TemplateListPresenter;
import com.prinevia.toy.aCall.presentation.view.MainView;
import com.prinevia.toy.aCall.presentation.view.TemplateListView;
import com.prinevia.toy.aCall.presentation.view.activity.EditTemplateActivity;
import com.prinevia.toy.aCall.presentation.view.adapter.TemplateListAdapter;

import java.util.List;

public class TemplateListFragment extends ListFragment implements TemplateListView {

    MainView mainView;

    TemplateListAdapter adapter;
    TemplateListPresenter mPresenter;
    private ListView listView;

    FloatingActionButton fab;

    /**
     * Sent as the "position" extra in place of a list index when the FAB asks for a new template.
     */
    final int POSITION_ADD_NEW = -1;
    final int MODE_SEND = 0;
    final int MODE_EDIT = 1;
    /**
     * Selects the tap behaviour, the menu, the FAB icon and the adapter mode; the fragment starts
     * in send mode.
     */
    int mode = MODE_SEND;

    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    public Context getViewContext(){
        return getContext();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);

        // The host activity must implement MainView; otherwise this cast throws
        // ClassCastException.
        mainView = (MainView) getActivity();
        // Inflate the layout for this fragment
        View view = layoutInflater.inflate(R.layout.fragment_template_list, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad container belongs to the host activity's layout, not to this fragment's view.
        // The AdView added here is removed again in onPause.
        adContainerView = getActivity().findViewById(R.id.ad_view_container2);
        // A fresh AdView is made on each resume because onPause destroys the previous one.
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.admob_ad_unit_id));
        adContainerView.addView(adView);

        // Paid builds hide the ad container. Free builds load a banner only when the GDPR flag is
        // true; otherwise the AdView stays in the container without an ad.
        Boolean GDPRflag = GDPR_adMob_UseCaseImpl.getGDPRflag(getActivity());
        if ( isPaidApp() ) {
            adContainerView.setVisibility(View.GONE);
        } else {
            if (GDPRflag) {
                loadBanner();
            }
        }
        fab = getActivity().findViewById(R.id.fab_add);

        // init has to run first, since the next two calls use mPresenter. The presenter is kept
        // across resumes and only gets its view set again.
        init();
        mPresenter.onActivityCreated();
        loadTemplateList();

        this.listView = getListView();
        // The empty view comes from the activity's layout and is shown while the adapter has no
        // rows.
        this.listView.setEmptyView(getActivity().findViewById(R.id.emptyView));

        if (this.listView != null){
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mode == MODE_SEND) {
                        mPresenter.sendTemplate(position);
                    } else if (mode == MODE_EDIT) {
                        Intent intent = new Intent(getActivity(), EditTemplateActivity.class);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        // After opening the editor from edit mode, the list switches back to send
                        // mode.
                        changeMode();
                    }
                }
            });
        }
        if (this.listView != null) {
            this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(getViewContext(),
                            getText(R.string.toast_edit),
                            Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent(getActivity(), EditTemplateActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    // Returning true consumes the long press, so onItemClick does not also fire
                    // for the same touch.
                    if (mode == MODE_EDIT) {
                        changeMode();
                    }
                    return true;
                }
            });
        }
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The FAB is disabled for 500 ms, so a second tap in that window does nothing.
                fab.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fab.setEnabled(true);
                    }
                },500);
                if (mode == MODE_SEND){
                    Intent intent = new Intent(getActivity(), EditTemplateActivity.class);
                    intent.putExtra("position", POSITION_ADD_NEW);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.action_done),
                            Toast.LENGTH_SHORT)
                            .show();
                    changeMode();
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addView in onResume; without the removal, each resume would stack another
        // AdView in the container.
        adContainerView.removeView(adView);
        adView.destroy();
    }

    private boolean isPaidApp() {
        String flag = getString(R.string.is_paid_app);
        // Only the exact string "true" counts as paid; any other value means the free build.
        if ((flag != null) && (flag.equals("true"))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroyView();
    }

    private void init(){
        if (mPresenter == null) {
            mPresenter = new TemplateListPresenter();
        }
        mPresenter.setView(this);
    }

    private void loadTemplateList(){
        mPresenter.loadTemplateList();
    }

    @Override
    public void showView(List<TemplateItem> itemList) {
        // On the refresh path, the first visible position and its pixel offset are saved, the
        // contents are swapped and the scroll is restored. For example, row 4 showing at top -30
        // comes back 30 px scrolled under the top edge. Otherwise, on the first call or while no
        // rows are laid out, a new adapter is made and attached.
        if(this.listView != null && this.listView.getChildCount() !=0) {
            int position = this.listView.getFirstVisiblePosition();
            int firstVisibleChildViewY = (listView != null) ? this.listView.getChildAt(0).getTop() : 0;
            adapter.clear();
            adapter.addAll(itemList);
            adapter.setMode(mode);
            this.listView.setSelectionFromTop(position, firstVisibleChildViewY);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new TemplateListAdapter(getActivity());
            adapter.setMode(mode);
            this.listView = getListView();
            this.listView.setAdapter(adapter);
            adapter.addAll(itemList);
        }
    }

    /**
     * Edit mode shows the done icon and send mode the add icon, which matches what the FAB click
     * does in each mode.
     */
    public void setFab(int mode) {
        if (mode == MODE_EDIT) {
            fab.hide();
            fab.setImageResource(R.drawable.ic_done);
            fab.show();
        } else {
            fab.hide();
            fab.setImageResource(R.drawable.ic_add);
            fab.show();
        }

    }

    /**
     * Flips the mode, swaps the menu through MainView and updates the FAB. It then redraws the
     * adapter's current items through showView so rows take the new mode. It creates the adapter
     * first if no showView has run yet.
     */
    public void changeMode() {
        if (mode == MODE_SEND) {
            mode = MODE_EDIT;
            mainView.refreshMenu(R.menu.menu_main_done);
            setFab(mode);
        } else {
            mode = MODE_SEND;
            mainView.refreshMenu(R.menu.menu_main_edit);
            setFab(mode);
        }
        if (adapter == null) {
            adapter = new TemplateListAdapter(getActivity());
            adapter.setMode(mode);
            this.listView = getListView();
            this.listView.setAdapter(adapter);
        }
        showView(adapter.getItemList());
    }

    @Override
    public void showSnackbar(String message) {
        Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A non-empty title wraps the intent in a chooser with that title; a null or empty title
     * starts it directly.
     */
    @Override
    public void throwStartActivity(Intent intent, String title){
        if ( (title != null) && (title.length() > 0) ) {
            startActivity(Intent.createChooser(intent, title));
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // These are the same menu resources that changeMode passes to refreshMenu, so both paths
        // show the menu for the current mode.
        if(mode == MODE_SEND) {
            inflater.inflate(R.menu.menu_main_edit, menu);
        } else {
            inflater.inflate(R.menu.menu_main_done, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_done:
                Toast.makeText(getContext(),
                        getString(R.string.action_done),
                        Toast.LENGTH_SHORT)
                        .show();
                changeMode();
                break;
            case R.id.action_edit:
                Toast.makeText(getViewContext(),
                        getText(R.string.toast_edit),
                        Toast.LENGTH_SHORT)
                        .show();
                changeMode();
                break;
        }
        // Both handled ids still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Admob用コード
     */

    private void loadBanner() {

        // Runs only from onResume, after adView has been created and added.
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to dp; for example, 1080 px at density 3.0 gives a 360 dp
        // anchored adaptive banner.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

}

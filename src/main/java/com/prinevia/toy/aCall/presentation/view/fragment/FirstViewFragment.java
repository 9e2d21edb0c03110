/*
 * Hosts the main screen: it shows the saved profile (name, phone and icon) pushed by
 * FirstViewPresenter and turns button taps into presenter calls. It also implements FirstView, so
 * the presenter can reach Android APIs for permissions, dialogs, snackbars, activity starts and
 * foreground services. Lifecycle order matters: onCreateView builds or reuses the presenter before
 * calling it, and onActivityCreated creates the GDPR use case that the options menu and ad setup
 * read. Each onResume adds a fresh banner AdView, which onPause removes and destroys. Banner
 * loading and Firebase analytics collection are switched by GDPR consent state and a paid-app
 * string resource.
 */
package com.prinevia.toy.aCall.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.CheckAppReviewUseCase;
import com.prinevia.toy.aCall.domain.usecase.GDPR_UseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GDPR_adMob_UseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetResourceFromIconIDUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetRoundBitmapUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.InAppReviewUseCase;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.presentation.presenter.FirstViewPresenter;
import com.prinevia.toy.aCall.presentation.view.FirstView;
import com.prinevia.toy.aCall.presentation.view.MainView;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.activity.TermsOfUseActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FirstViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FirstViewFragment extends Fragment implements FirstView {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys used by newInstance to store the two parameters and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    // UI components
    TextView nameTextView;
    TextView telTextView;
    ImageView friendIconImage;
    LinearLayout friendProfileLayout;
    Snackbar snackBarToCancelCall;

    // Presenter component
    FirstViewPresenter mPresenter;

    /**
     * Delays in milliseconds: ANIMATION_TIME is the wait after a call tap before the in-app review
     * may show, WAIT_TIME_TO_CALL is how long the call button stays disabled, and
     * WAIT_TIME_TO_NEXT_TAP is how long the profile area stays disabled.
     */
    private static final long ANIMATION_TIME = 5000;
    private static final long WAIT_TIME_TO_CALL = 3000;
    private static final long WAIT_TIME_TO_NEXT_TAP = 500;

    public FirstViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FirstViewFragment.
     */
    public static FirstViewFragment newInstance(String param1, String param2) {
        FirstViewFragment fragment = new FirstViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here because initAdMob, reached from onResume, sets collection on this instance
        // and would fail if it were still null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_first_view, container, false);
        // Option menu
        setHasOptionsMenu(true);

        // UI component
        final Button buttonCall = rootView.findViewById(R.id.button_call);
        Button buttonClose = rootView.findViewById(R.id.button_close);
        nameTextView = rootView.findViewById(R.id.text_name);
        telTextView = rootView.findViewById(R.id.text_tel);
        friendIconImage = rootView.findViewById(R.id.image_friend_icon);
        friendProfileLayout = rootView.findViewById(R.id.friend_profile_layout);

        // Call button
        final Activity activity = getActivity();
        // A tap disables the button for 3000 ms, so repeated taps cannot start several calls. It
        // then asks the presenter to start the call and, if CheckAppReviewUseCase allows, shows
        // the in-app review 5000 ms later.
        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to prevent from multiple click
                buttonCall.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonCall.setEnabled(true);
                    }
                }, WAIT_TIME_TO_CALL);

                // When callButton is clicked, starting to call.
                mPresenter.startToCall();

                // Uses the activity captured when the view was created, so the delayed review runs
                // against that activity.
                boolean isReviewFlag = CheckAppReviewUseCase.isAppReview(activity);
                if (isReviewFlag) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InAppReviewUseCase.show(activity);
                            Log.d("InAppReview", "show");
                        }
                    }, ANIMATION_TIME);
                }
            }
        });

        // Close button
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finish the application
                ((MainView) getActivity()).closeApp();
            }
        });

        // Click friend's profile
        friendProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to prevent from multiple click
                friendProfileLayout.setEnabled(false);
                // Re-enables the profile area after 500 ms so a double tap cannot open
                // EditProfileActivity twice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        friendProfileLayout.setEnabled(true);
                    }
                }, WAIT_TIME_TO_NEXT_TAP);

                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                startActivity(intent);
            }
        });

        // Must run before mPresenter.onCreateView, which otherwise would hit a null presenter; on
        // view recreation the existing presenter is kept and only rebound to this view.
        initPresenter();
        mPresenter.onCreateView();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // GDPR
        gdprUseCase = new GDPR_UseCaseImpl();
        // gdprUseCase is assigned here, and onPrepareOptionsMenu, onOptionsItemSelected and
        // initAdMob all dereference it, so they rely on this step having run first.
        gdprUseCase.updateConsentStatus(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();

        // A new AdView is created and added on every resume, before initAdMob, because loadBanner
        // needs it; onPause removes it again. An ad loads only when the GDPR flag is set.
        adContainerView = getActivity().findViewById(R.id.ad_view_container);
        // Step 1 - Create an AdView and set the ad unit ID on it.
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.admob_ad_unit_id));
        adContainerView.addView(adView);

        // Without the GDPR flag the empty AdView is still added but no ad request is made and
        // analytics collection is left unchanged.
        if (GDPR_adMob_UseCaseImpl.getGDPRflag(getActivity())) {
            initAdMob();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
        // Removing and destroying the AdView here pairs with its creation in onResume, so only one
        // banner view sits in the container at a time.
        adContainerView.removeView(adView);
        adView.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_first_view, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Terms of use menu
        MenuItem item = menu.findItem(R.id.action_term_of_use);

        // GDPR menu (hidden outside the EEA)
        item = menu.findItem(R.id.action_gdpr);
        // The EEA flag is re-read each time the menu is prepared; only NOT_EEA hides the consent
        // item, so UNKNOWN still shows it.
        eeaFlag = gdprUseCase.getEeaFlag();
        if (eeaFlag == GDPR_UseCaseImpl.NOT_EEA) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }

        // Create shortcut menu
        item = menu.findItem(R.id.action_shortcut);
        // The shortcut help item appears only on Android 7.1 (API 25) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_term_of_use:
                showTermOfUse();
                break;
            case R.id.action_shortcut:
                showCreateShortcutHelp();
                break;
            case R.id.action_gdpr:
                gdprUseCase.showConsentForm(getActivity());
                break;
        }

        // Known items are handled and still passed to super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProfile(ProfileItem profile) {
        // A null profile resets the name, phone and icon to empty and the default placeholder, and
        // leaves the toolbar title unchanged.
        if (profile == null) {
            nameTextView.setText("");
            telTextView.setText("");
            friendIconImage.setImageResource(R.drawable.ic_account_circle_light_grey);

        } else {
            nameTextView.setText(profile.getName());
            telTextView.setText(profile.getTel());

            Bitmap bitmap = profile.getPhoto();
            int photoRes = profile.getPhotoRes();

            // photo resource is assigned
            if (photoRes >= 0) {
                GetResourceFromIconIDUseCaseImpl resUseCase = new GetResourceFromIconIDUseCaseImpl(getContext());
                int iconID = resUseCase.getResource(photoRes);
                // icon picker
                if (iconID == R.drawable.ic_account_circle_light_grey) {
                    invokeIconPicker(profile);
                }
                friendIconImage.setImageResource(iconID);

                // original icon image
            } else if (bitmap != null) {
                GetRoundBitmapUseCaseImpl useCase = new GetRoundBitmapUseCaseImpl();
                friendIconImage.setImageBitmap(useCase.convert(bitmap));

                // default icon
            } else {
                if (friendIconImage != null) {
                    friendIconImage.setImageResource(R.drawable.ic_account_circle_light_grey);
                }
            }

            // Set friends name at the tool bar.
            showProfileAtToolbar(profile);
        }
    }

    /**
     * Shows the profile name in the toolbar, or the app title when the name is null or empty;
     * assumes the host activity implements MainView.
     */
    public void showProfileAtToolbar(ProfileItem item) {
        MainView activity = (MainView)getActivity();
        if ((item.getName() != null) && (item.getName().length() > 0)) {
            activity.showNameAtToolbar(item.getName());
        } else {
            activity.showNameAtToolbar(getString(R.string.app_title));
        }
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showTermOfUse() {
        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void startForegroundServiceAtView(Intent intent) {
        ContextCompat.startForegroundService(getContext(), intent);
    }

    /**
     * Reuses an existing presenter so its state survives view recreation, and always rebinds it to
     * this fragment.
     */
    private void initPresenter() {
        if (mPresenter == null) {
            mPresenter = new FirstViewPresenter();
        }
        mPresenter.setView(this);
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * ****************************************************************************
     * AdMob
     **/
    private void initAdMob() {
        eeaFlag = gdprUseCase.getEeaFlag();
        personalizedFlag = gdprUseCase.getPersonalizedFlag();
        if (eeaFlag == GDPR_UseCaseImpl.NOT_EEA) {
            if (isPaidApp() == false) {
                loadBanner(null);
            } else {
                adContainerView.setVisibility(View.GONE);
            }
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        } else {
            switch (personalizedFlag) {
                // Enable
                case GDPR_UseCaseImpl.PERSONALIZED: {
                    if (isPaidApp() == false) {
                        loadBanner(null);
                    } else {
                        adContainerView.setVisibility(View.GONE);
                    }
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    break;
                }

                // Disable
                case GDPR_UseCaseImpl.NON_PERSONALIZED: {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    if (isPaidApp() == false) {
                        loadBanner(extras);
                    } else {
                        adContainerView.setVisibility(View.GONE);
                    }
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    break;
                }

                // Unknown or error
                default: {
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    break;
                }
            }
        }
    }

    /**
     * Firebase Analytics
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Name of the private SharedPreferences file that holds one counter per itemId for logCounter.
     */
    private final String KEY_EVENT_LOGS = "event_logs";

    /**
     * Check `R.string.is_paid_app`
     *
     * @return boolean value
     */
    private boolean isPaidApp() {
        // Only the exact string "true" marks the app as paid, so "True" or an empty string count
        // as free.
        String paidFlag = getString(R.string.is_paid_app);
        if ((paidFlag == null) ||
                (paidFlag.equals("true") == false)) {
            return false;
        }
        return true;
    }

    /**
     * The counter is incremented before logging, so VALUE carries the count including this event;
     * the first event for an itemId logs 1.
     */
    private void logUserOperation(String contentType, String itemId) {
        int value = logCounter(itemId);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private int logCounter(String itemId) {
        SharedPreferences pref = getContext().getSharedPreferences(KEY_EVENT_LOGS, Context.MODE_PRIVATE);
        int num = pref.getInt(itemId, 0);

        SharedPreferences.Editor edit = pref.edit();
        // The counter saturates instead of overflowing: at Integer.MAX_VALUE - 2 it becomes
        // Integer.MAX_VALUE - 1, and from then on the same value is written and returned. apply()
        // writes asynchronously.
        if (num < Integer.MAX_VALUE - 1) {
            edit.putInt(itemId, ++num);
        } else {
            edit.putInt(itemId, num);
        }
        edit.apply();

        return num;
    }
    /**
     * ****************************************************************************/

    private int eeaFlag = GDPR_UseCaseImpl.UNKNOWN;
    private int personalizedFlag = GDPR_UseCaseImpl.UNKNOWN;
    private GDPR_UseCaseImpl gdprUseCase;

    /**
     * ****************************************************************************
     * Icon Picker
     **/
    private final String ICON_PICKER_TITLE = "title";
    private FragmentManager fragmentManager;
    private DialogFragment dialogFragment;

    /**
     * Saves the profile with photoRes -1 before opening the dialog, so the next showProfile falls
     * through to the bitmap or placeholder branch instead of reopening the picker.
     */
    private void invokeIconPicker(ProfileItem profile) {
        // profile
        profile.setPhotoRes(-1);
        SetMyProfileUseCaseImpl useCase = new SetMyProfileUseCaseImpl();
        useCase.setMyProfile(profile);

        fragmentManager = getActivity().getSupportFragmentManager();
        dialogFragment = new IconImageSelectDialogFragment();
        Bundle arg = new Bundle();
        // The dialog receives its title through the arguments bundle under the "title" key.
        arg.putString(ICON_PICKER_TITLE, getString(R.string.icon_picker_update_title));
        dialogFragment.setArguments(arg);
        dialogFragment.show(fragmentManager, "test alert dialog");
    }

    private void showCreateShortcutHelp() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.shortcut_help);

        // Shows a one-button dialog with a help image and text; OK only dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getViewContext())
                .setTitle(getString(R.string.action_shortcut))
                .setView(imageView)
                .setMessage(getString(R.string.shortcut_help))
                .setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }
    /**
     * ****************************************************************************/

    private int DEF_MY_QUICK_ICON = R.drawable.ic_navigate_next;

    @Override
    public int checkSelfPermissionFromPresenter(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission);
    }

    @Override
    public boolean shouldShowRequestPermissionRationaleFromPresenter(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
    }

    @Override
    public void requestPermissionsFromPresenter(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    /**
     * Every presenter-started activity gets FLAG_ACTIVITY_SINGLE_TOP, replacing any flags already
     * on the intent.
     */
    @Override
    public void startActivityFromPresenter(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void showAlertDialog(AlertDialog.Builder dialog) {
        dialog.show();
    }

    @Override
    public void showSnackbar(String message) {
        // Anchors the snackbar on this fragment's root view, so it needs the view to exist.
        Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackbarWithIntent(String message, String buttonText, final Intent intent) {
        // The action dismisses the snackbar and starts the intent through
        // startActivityFromPresenter, so it also gets the single-top flag.
        final Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        snackbar.setAction(buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                startActivityFromPresenter(intent);
            }
        });
        snackbar.show();
    }

    @Override
    public void showSnackbarToCancelCall(String message, String buttonText) {
        // For SnackBar
        snackBarToCancelCall = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
        snackBarToCancelCall.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        // snackbar_action is the Material library's action text view, restyled here as a bold 16
        // sp cancel label.
        TextView textView = snackBarToCancelCall.getView().findViewById(R.id.snackbar_action);
        textView.setTextColor(getResources().getColor(R.color.colorMyCancelCall));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextSize(16);
        snackBarToCancelCall.setAction(buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action only tells the presenter to cancel; the presenter decides whether to
                // hide the snackbar.
                mPresenter.cancelCall();
            }
        });
        snackBarToCancelCall.show();
    }

    @Override
    public void hideSnackbarToCancelCall() {
        // Does nothing if no cancel snackbar was ever created or it is no longer shown.
        if ((snackBarToCancelCall != null) && (snackBarToCancelCall.isShown())) {
            snackBarToCancelCall.dismiss();
        }
    }

    @Override
    public LayoutInflater getLayoutInflaterFromPresenter() {
        return getLayoutInflater();
    }

    @Override
    public void startActivityForResultFromPresenter(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the presenter without calling the superclass.
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * Depends on the AdView that onResume created in this same resume cycle; null extras request
     * personalized ads.
     */
    private void loadBanner(Bundle extras) {
        // Create an ad request; extras (npa=1) ask for non-personalized ads.
        AdRequest.Builder builder = new AdRequest.Builder();
        if (extras != null) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest adRequest = builder.build();
        AdSize adSize = getAdSize();

        // Step 4 - Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Step 5 - Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp for the adaptive size: 1080 px at density
        // 2.625 gives 411 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
}

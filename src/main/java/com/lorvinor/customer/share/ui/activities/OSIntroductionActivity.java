/*
 * Runs the onboarding for shared rides in one of two modes chosen by an intent flag: a walkthrough
 * page with "join a group" and "share with anyone" choices, or a list of group types fetched from
 * ShareManager. "Share with anyone", or confirming an open group, sends an add-user request. Its
 * callback either finishes with result 502 or opens OSAddToOpenGroupActivity for request 101. A
 * closed group opens OSSignupActivity for request 100. onActivityResult then closes this screen or
 * passes result codes 501 and 502 on to its caller, and the shareWithAnyone and selectedPosition
 * fields carry the user's choice between the request and its callback.
 */
package com.lorvinor.customer.share.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.listeners.GroupSelectionListener;
import com.lorvinor.customer.share.manager.ShareManager;
import com.lorvinor.customer.share.models.GroupCategory;
import com.lorvinor.customer.share.models.GroupType;
import com.lorvinor.customer.share.models.GroupTypesResponse;
import com.lorvinor.customer.share.models.AddUserResponse;
import com.lorvinor.customer.share.models.ShareGroupItem;
import com.lorvinor.customer.share.ui.ShareLoader;
import com.lorvinor.customer.share.ui.adapters.GroupTypeAdapter;
import com.lorvinor.customer.share.ui.fragments.IntroPageFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the GroupSelectionListener given to GroupTypeAdapter, so taps on list rows come back
 * through onGroupSelected.
 */
public class OSIntroductionActivity extends FragmentActivity implements View.OnClickListener, GroupSelectionListener {

    private static final String TAG = OSIntroductionActivity.class.getSimpleName();

    /**
     * The length of this array sets both the number of indicator dots and the pager's page count.
     * With one entry, the pager has a single page at position 0.
     */
    private static final int[] sharePageIds = new int[] {
            R.id.share_intro_page_3
    };

    /**
     * Filled only in showRegistrationPages; until then each slot is null, so indicator updates
     * depend on that method having run first.
     */
    private  	ImageView[] 			navigationDots 		= new ImageView[sharePageIds.length];

    private 	ViewPager 				pager;
    private 	IntroPagerAdapter 		pagerAdapter;
    private 	LinearLayout 			navigationLayout;
    private 	ImageView 				closeButton;

    private 	ListView 				groupListView;

    private AlertDialog openGroupDialog;
    private LayoutInflater inflater;

    /**
     * True skips the walkthrough and goes straight to the group list. It also stops the back press
     * from being tracked as a registration drop. It stays false when the intent carries no extras.
     */
    private boolean notToShowWalkthrough;

    /**
     * Not used on this screen; it is only passed on to OSSignupActivity when a closed group is
     * chosen.
     */
    private String whiteListedEmail;

    private SharedPreferences preferences;

    /**
     * Index in groupItems of the open group being joined; a failed add-user response marks the
     * item at this index with an error.
     */
    private int 		selectedPosition;

    private View 		walkThroughView;
    private View 		communityTypeView;

    private GroupTypeAdapter 	groupTypeAdapter;
    /**
     * Flattened header-and-category rows built by parseGroupTypes; null until the group types load
     * successfully.
     */
    private List<ShareGroupItem> groupItems;
    private LinearLayout 		joinOrShareLayout;
    private TextView 			shareWithAnyoneText;
    private TextView 			joinGroupText;
    /**
     * Chooses what a successful add-user response does. True comes from the "share with anyone"
     * button and finishes with 502; false comes from confirming an open group and opens the
     * success screen.
     */
    private boolean 			shareWithAnyone;
    private ProgressBar progressBar;
    private ShareManager shareRepository;
    private ShareLoader shareLoader;
    private AlertDialog okDialog;
    private LinearLayout introLayout;
    /**
     * Set in onDestroy so that a group-types response arriving after the screen is gone does not
     * touch its views.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_introduction);
        // Services and views must exist before the extras are read and setupScreen picks a mode,
        // since setupScreen uses both.
        initServices();
        initViews();
        readIntentExtras();
        setupScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notToShowWalkthrough = extras.getBoolean("IS_NOT_TO_SHOW_WALKTHROUGH");
            whiteListedEmail = extras.getString("ARG_WHITE_LISTED_EMAIL");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closing sets no result code, so the caller gets the default cancelled result.
            case R.id.image_view_close_signup:
                dismissSignup();
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slidedown);
                break;
            case R.id.text_join_a_group:
                Analytics.trackEvent("Share Find Group", null);
                joinGroup();
                break;
            // Skips the group list and the confirmation dialog: it builds an item with a fixed
            // category and label and sends an "OPEN" join request at once.
            case R.id.text_share_ride_with_anyone:
                Analytics.trackEvent("Share Start Booking", null);
                ShareGroupItem data = new ShareGroupItem();
                data.setCategory("With anyone");
                data.setCategoryLabel("anyone");
                shareWithAnyone = true;
                joinGroupRequest("OPEN", data);
                break;
        }
    }

    private void dismissSignup() {
    }

    private void initServices() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final OlaApp app = (OlaApp) getApplication();
        shareRepository = app.getDataManager().getShareManager();
        shareLoader = new ShareLoader(this);
    }

    private void initViews() {
        introLayout = (LinearLayout) findViewById(R.id.layout_introduction);
        walkThroughView = findViewById(R.id.view_share_walk_through);
        communityTypeView = findViewById(R.id.view_community_type_ui);
        navigationLayout = (LinearLayout) findViewById(R.id.share_intro_navigation);
        groupListView = (ListView) findViewById(R.id.list_view_group_types);
        progressBar = (ProgressBar) findViewById(R.id.empty_view_introduction);
        closeButton = (ImageView) findViewById(R.id.image_view_close_signup);
        closeButton.setOnClickListener(this);
        joinOrShareLayout = (LinearLayout) findViewById(R.id.layout_join_group_or_share_ride);
        joinGroupText = (TextView) findViewById(R.id.text_join_a_group);
        joinGroupText.setOnClickListener(this);
        shareWithAnyoneText = (TextView) findViewById(R.id.text_share_ride_with_anyone);
        shareWithAnyoneText.setOnClickListener(this);
    }

    private void setupScreen() {
        if (notToShowWalkthrough) {
            showGroupTypes();
        } else {
            Analytics.trackEvent("Share Registration", null);
            showRegistrationPages();
        }
    }

    /**
     * Sets up the walkthrough with its pager on page 0, hides the close button, and shows the
     * join-or-share choices that page 0 uses.
     */
    private void showRegistrationPages() {
        walkThroughView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        communityTypeView.setVisibility(View.GONE);
        navigationLayout.setVisibility(View.GONE);
        joinOrShareLayout.setVisibility(View.VISIBLE);
        introLayout.setBackgroundColor(getResources().getColor(R.color.ola_white));
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);

        for (int i = 0; i < sharePageIds.length; i++) {
            navigationDots[i] = (ImageView) findViewById(sharePageIds[i]);
        }

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Reads the pager's current item rather than the argument; both give the newly
                // selected page.
                updatePageIndicator(pager.getCurrentItem());
            }
        });
    }

    /**
     * The fetch is sent before the layout switches, and the list fills in later from
     * groupTypesCallback. The progress bar is hidden only by that callback's success path, so a
     * failure leaves it showing.
     */
    private void showGroupTypes() {
        shareRepository.getAllGroupTypes(new WeakReference < ResultCallback >(groupTypesCallback), TAG);
        walkThroughView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        communityTypeView.setVisibility(View.VISIBLE);
        introLayout.setBackgroundColor(getResources().getColor(R.color.ola_share_light_bg));
    }

    /**
     * Builds one header row per group type, followed by one row per category of that type. For
     * example, types with 2 and 3 categories give 1+2+1+3 = 7 rows. Header rows carry only the
     * type name; category rows also carry the category, label and image.
     */
    private List<ShareGroupItem> parseGroupTypes(final GroupTypesResponse response) {
        final List<ShareGroupItem> shareGroupItems = new ArrayList<>();
        for (GroupType groupType : response.getGroupTypesList()) {
            ShareGroupItem groupItem = new ShareGroupItem();
            groupItem.setGroupTypeHeaderName(groupType.getGroupType());
            groupItem.setGroupType(groupType.getGroupType());
            shareGroupItems.add(groupItem);
            List<GroupCategory> groupCategories = groupType.getCategories();
            for (GroupCategory groupCategory : groupCategories) {
                ShareGroupItem item = new ShareGroupItem();
                item.setGroupType(groupType.getGroupType());
                item.setCategory(groupCategory.getCategory());
                item.setCategoryLabel(groupCategory.getCategoryLabel());
                item.setImage(groupCategory.getImage());
                shareGroupItems.add(item);
            }
        }
        return shareGroupItems;
    }

    /**
     * Kept in a field so the callback stays reachable while the activity lives, because
     * ShareManager receives only a WeakReference to it.
     */
    private final ResultCallback groupTypesCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.info("Get All Groups failed", error);
        }

        @Override
        public void onSuccess(Object responseData) {
            // Stops here once the activity is destroyed, so no views or adapters are touched after
            // onDestroy.
            if (this == null || destroyed) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            OLog.debug("Share : Get All Group Types , Object : " + new Gson().toJson(responseData));
            GroupTypesResponse groupTypesResponse = (GroupTypesResponse) responseData;
            // A missing response, a missing status or any status other than "SUCCESS" (in any
            // case) leaves the list as it was, with the progress bar already hidden.
            if (groupTypesResponse == null || groupTypesResponse.getStatus() == null || !groupTypesResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                return;
            }
            Analytics.trackEvent("Share Signup started", null);
            OLog.info("Share : Localytics : Share Signup started");
            groupItems = parseGroupTypes(groupTypesResponse);
            if (groupItems != null) {
                groupTypeAdapter = new GroupTypeAdapter(OSIntroductionActivity.this, OSIntroductionActivity.this, groupItems, "CLOSED");
                groupListView.setAdapter(groupTypeAdapter);
            }
        }
    };

    /**
     * Slides the walkthrough out and the group list in, then fetches the types. Each call sends a
     * new request.
     */
    private void joinGroup() {
        switchToGroupTypes();
        showGroupTypes();
    }

    private void switchToGroupTypes() {
        hideView(walkThroughView);
        showView(communityTypeView);

    }

    /**
     * Handles the result of joinGroupRequest for both "share with anyone" and a confirmed open
     * group; both callback methods hide the loader that the request showed.
     */
    private final ResultCallback addUserCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            shareLoader.hide();
            OLog.debug("Share : Failed to add user to open group");
            // Volley leaves networkResponse null when no HTTP response came back, so only then is
            // the underlying cause logged.
            VolleyError volleyFailure = (VolleyError) error;
            if (volleyFailure.networkResponse == null) {
                OLog.info("Share : register email cause : " + volleyFailure.getCause());
            }
        }

        @Override
        public void onSuccess(Object responseData) {
            shareLoader.hide();
            Analytics.trackEvent("Share Joined Anyone Group", null);
            OLog.info("Share : Localytics : Share Joined Anyone Group");
            AddUserResponse shareAddUserResponse = (AddUserResponse) responseData;
            OLog.debug("Share : user added to open group : " + new Gson().toJson(shareAddUserResponse));
            SharedPreferences.Editor editor = preferences.edit();
            // A missing response or status gets the same generic error dialog on both paths, and
            // the preference is not written.
            if (shareAddUserResponse == null || shareAddUserResponse.getStatus() == null) {
                showErrorDialog(getString(R.string.error_server_share_title),
                        getString(R.string.generic_failure_desc));
                return;
            }


            // The "anyone" path succeeds by finishing with 502, which the caller receives
            // directly, and shows an error dialog on any other status.
            if (shareWithAnyone) {
                if (shareAddUserResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                    setResult(502);
                    editor.putBoolean("is_user_added_to_group", true).apply();
                    finish();
                } else {
                    showErrorDialog(getString(R.string.error_server_share_title),
                            getString(R.string.generic_failure_desc));
                }
            } else {
                // The open-group path opens the success screen for request 101; its 502 or 501 is
                // passed on in onActivityResult.
                if (shareAddUserResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                    editor.putBoolean("is_user_added_to_group", true).commit();
                    final Intent progressScreenIntent = new Intent(OSIntroductionActivity.this, OSAddToOpenGroupActivity.class);
                    startActivityForResult(progressScreenIntent, 101);
                } else {
                    // A failed join shows the server's message on the chosen row instead of in a
                    // dialog, then refreshes the adapter with the changed list.
                    groupItems.get(selectedPosition).setIsError(true);
                    groupItems.get(selectedPosition).setErrorMessage(shareAddUserResponse.getMessage());
                    if (groupTypeAdapter != null) {
                        groupTypeAdapter.updateItems(groupItems);
                    }
                }
            }
        }
    };

    /**
     * Only "OPEN" and "CLOSED" group types do anything; any other value is ignored. An open group
     * needs confirmation before the join request is sent, and a closed group goes to sign-up.
     */
    private void handleGroupSelected(int position, final String groupType, ShareGroupItem shareGroupItem) {
        if ("OPEN".equals(groupType)) {
            selectedPosition = position;
            Analytics.trackEvent("Share Join Anyone Group", null);
            OLog.info("Share : Localytics : Share Join Anyone Group");
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
            // A new dialog with the freshly inflated view is built and shown only when none is
            // showing; the user must choose a button because it cannot be cancelled.
            if (openGroupDialog == null || !openGroupDialog.isShowing()) {
                openGroupDialog = new AlertDialog.Builder(OSIntroductionActivity.this).setView(dialogView).create();
                ((TextView) dialogView.findViewById(R.id.item_header)).setText(R.string.open_group);
                ((TextView) dialogView.findViewById(R.id.item_message)).setText(R.string.join_open_group_message);
                ((Button) dialogView.findViewById(R.id.button_no)).setText("CANCEL");
                ((Button) dialogView.findViewById(R.id.button_yes)).setText("CONFIRM");
                openGroupDialog.setCancelable(false);
                openGroupDialog.show();
            } else {
                openGroupDialog.show();
            }
            dialogView.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupDialog.dismiss();
                    Analytics.trackEvent("Share Anyone Group Not Joined", null);
                    OLog.info("Share : Localytics : Share Anyone Group Not Joined");
                }
            });
            final ShareGroupItem finalShareGroupItem = shareGroupItem;
            dialogView.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupDialog.dismiss();
                    // Clearing the flag sends the callback down the open-group path, so a failure
                    // marks the row at selectedPosition.
                    shareWithAnyone = false;
                    joinGroupRequest(groupType, finalShareGroupItem);
                }
            });
        } else if ("CLOSED".equals(groupType)) {
            // The whitelisted email, group type, category and category label go to sign-up; if it
            // returns 500, this screen finishes as well.
            final Intent signupIntent = new Intent(OSIntroductionActivity.this, OSSignupActivity.class);
            signupIntent.putExtra("ARG_WHITE_LISTED_EMAIL", whiteListedEmail);
            signupIntent.putExtra("ARG_GROUP_TYPE", groupType);
            signupIntent.putExtra("ARG_CATEGORY_NAME", shareGroupItem.getCategory());
            signupIntent.putExtra("ARG_CATEGORY_LABEL", shareGroupItem.getCategoryLabel());
            startActivityForResult(signupIntent, 100);
            overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
        }
    }

    /**
     * Shows the loader first; both addUserCallback methods hide it, and the category and label
     * come from the given item.
     */
    private void joinGroupRequest(String groupType, ShareGroupItem shareGroupItem) {
        shareLoader.show();
        shareRepository.addUserToGroup(new WeakReference < ResultCallback >(addUserCallback), "email", groupType, shareGroupItem.getCategory(),
                shareGroupItem.getCategoryLabel(), TAG);
    }

    /**
     * Only one error dialog at a time: a call made while one is showing is dropped, and the
     * message is not replaced.
     */
    private void showErrorDialog(String header, String message) {
        if (okDialog == null || !okDialog.isShowing()) {
            final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
            okDialog = new AlertDialog.Builder(OSIntroductionActivity.this).setView(dialogView).create();
            ((TextView) dialogView.findViewById(R.id.item_header)).setText(header);
            ((TextView) dialogView.findViewById(R.id.item_message)).setText(message);
            dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okDialog.dismiss();
                }
            });
            okDialog.show();
            okDialog.setCancelable(false);
        }
    }

    /**
     * Page 0 shows the join-or-share choices and hides the dots; any other page does the reverse.
     * With a single page, only the first case is reached.
     */
    private void updatePageIndicator(int position) {
        resetPageIndicators();
        navigationDots[position].setImageResource(R.drawable.page_navigation_current);

        if (position == 0) {
            navigationLayout.setVisibility(View.GONE);
            joinOrShareLayout.setVisibility(View.VISIBLE);
        } else {
            navigationLayout.setVisibility(View.VISIBLE);
            joinOrShareLayout.setVisibility(View.GONE);
        }
    }

    private void resetPageIndicators() {
        for (int i = 0; i < navigationDots.length; i++) {
            navigationDots[i].setImageResource(R.drawable.page_navigation);
        }
    }

    /**
     * The view is set to GONE only when the slide-out ends, so it stays visible while it animates.
     */
    private void hideView(final View view) {
        final Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_to_left_no_alpha);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(hideAnimation);
    }

    /**
     * The view is set to VISIBLE only when the slide-in ends.
     */
    private void showView(final View view) {
        final Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right_to_left_no_alpha);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(showAnimation);
    }

    /**
     * Creates a new IntroPageFragment for each position, with one page per entry in sharePageIds.
     */
    public class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return IntroPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return sharePageIds.length;
        }
    }

    /**
     * Request 100 (sign-up) closes this screen only on 500. Request 101 (success screen) passes
     * 501 or 502 on to this screen's caller and finishes. Any other code, including a back press
     * from either screen, leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 500:
                        finish();
                        overridePendingTransition(R.anim.hold, R.anim.slidedown);
                        break;
                }
                break;
            case 101:
                switch (resultCode) {
                    case 501:
                        setResult(501);
                        finish();
                        break;
                    case 502:
                        setResult(502);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onGroupSelected(int position, String groupType, ShareGroupItem shareGroupItem) {
        handleGroupSelected(position, groupType, shareGroupItem);
    }

    @Override
    protected void onDestroy() {
        // Marks the activity as gone for groupTypesCallback.
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A drop is tracked only when the walkthrough mode was used, not when the screen opened
        // straight on the group list.
        if (!notToShowWalkthrough) {
            Analytics.trackEvent("Share Registration Drop", null);
        }
    }
}

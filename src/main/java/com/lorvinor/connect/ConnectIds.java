/*
 * Holds the view id resources of this module as static fields, each taken from the app's R.id.
 * Code in the module can then refer to them through this one class. The class only holds fields
 * and cannot be created from outside.
 */
package com.lorvinor.connect;

import com.lorvinor.customer.R;

/**
 * Id resource ids used by this module.
 */
public final class ConnectIds {
    /**
     * Fields are sorted by name, not grouped by layout. Look-alike pairs such as actionsContainer
     * and actionsContainerId, or titleId and titleView, point at different ids and cannot be
     * swapped for each other.
     */
    public static final int actionOneView = R.id.action_one_view;
    public static final int actionSlotA = R.id.action_slot_a;
    public static final int actionSlotB = R.id.action_slot_b;
    public static final int actionSlotC = R.id.action_slot_c;
    public static final int actionTwoView = R.id.action_two_view;
    public static final int actionsContainer = R.id.actions_container;
    public static final int actionsContainerId = R.id.actions_container_id;
    public static final int bigPictureImageId = R.id.big_picture_image_id;
    public static final int buttonId = R.id.button_id;
    public static final int contentImageId = R.id.content_image_id;
    public static final int ctaId = R.id.cta_id;
    public static final int etaTextId = R.id.eta_text_id;
    public static final int expandedContainerId = R.id.expanded_container_id;
    public static final int expandedDividerId = R.id.expanded_divider_id;
    public static final int extraTextView = R.id.extra_text_view;
    public static final int firstTextView = R.id.first_text_view;
    public static final int headerImageId = R.id.header_image_id;
    public static final int headerImageView = R.id.header_image_view;
    public static final int imageId = R.id.image_id;
    public static final int messageId = R.id.message_id;
    public static final int messageView = R.id.message_view;
    public static final int msgDescId = R.id.msg_desc_id;
    public static final int msgTitleId = R.id.msg_title_id;
    /**
     * Each notification field points at its own id, separate from messageId, titleId and the other
     * look-alike names.
     */
    public static final int notificationBigImage = R.id.notification_big_image;
    public static final int notificationIcon = R.id.notification_icon;
    public static final int notificationMessage = R.id.notification_message;
    public static final int notificationTitle = R.id.notification_title;
    public static final int secondButtonId = R.id.second_button_id;
    public static final int secondTextView = R.id.second_text_view;
    public static final int subImageView = R.id.sub_image_view;
    /**
     * text1Id to text5Id are five separate ids. Nothing here maps a number to an id, so code that
     * fills them by index has to list them.
     */
    public static final int text1Id = R.id.text1_id;
    public static final int text2Id = R.id.text2_id;
    public static final int text3Id = R.id.text3_id;
    public static final int text4Id = R.id.text4_id;
    public static final int text5Id = R.id.text5_id;
    public static final int titleId = R.id.title_id;
    public static final int titleView = R.id.title_view;

    /**
     * The private constructor means the class only serves its static fields.
     */
    private ConnectIds() {
    }
}

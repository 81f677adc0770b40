package com.weltaren.view;

/**
 * Unit-less size ratios, all between 0.03 and 0.06. They are not sp or pixel values, so a value
 * copied here from a layout file would be far too small.
 */
public class WeltarenTextSizes {
    /**
     * the texts on the offer wall mode - offer title and credit + caret & credit caret texts
     */
    public static final float OFFER_ITEM_DESCRIPTION_VIEW_TEXTS = 0.045f;

    /**
     * the texts on the offer wall mode - offer title and credit + caret & credit caret texts (if the
     * offer name size is longer and need to use 2 lines
     */
    public static final float OFFER_ITEM_DESCRIPTION_VIEW_TEXTS_NEW_SUB = 0.04f;

    /**
     * the texts on the offer wall mode - offer title and credit + caret & credit caret texts (if the
     * offer name size is longer and need to use 2 lines
     */
    public static final float OFFER_ITEM_DESCRIPTION_VIEW_TEXTS_NEW_TITLE = 0.06f;

    /**
     * the text at the top right of the offer item view - (includes both types of offer> regular & Accumulation)
     * Price Term / video & install & view/ earning points
     */
    public static final float OFFER_ITEM_DESCRIPTION_VIEW_SMALL_TEXTS = 0.04f;

    /**
     * the texts of the circle icon images on the offer wall mode (+10,+1,etc.)
     */
    public static final float OFFER_ITEM_DESCRIPTION_CIRCLE_ICONS_TEXTS = 0.03f;

    /**
     * The "view" button at the bottom of the offer item in offer wall mode
     */
    public static final float OFFER_ITEM_DESCRIPTION_VIEW_BTN = 0.04f;

    /**
     * ACCUMULATION STATUS description text in the top left parent
     */
    public static final float OFFERWALL_ACCUMULATION_DESC_TEXT = 0.04f;

    /**
     * REGULAR MODE offer wall Texts <b>inside</b> the items - install requirements, the title, and credit.
     */
    public static final float OFFERWALL_OFFER_ITEM_TEXT = 0.04f;

    /**
     * The description menu on the right side (the different categories)
     */
    public static final float OFFERWALL_MENU_CATEGORIES_TEXT = 0.04f;


    /**
     * Main title.
     */
    public static final float SBY_DIALOG_TITLE = 0.06f;

    /**
     * Description texts.
     */
    public static final float SBY_DIALOG_DESC_TEXTS = 0.04f;

    /**
     * Buttons texts.
     */
    public static final float SBY_DIALOG_BTNS = 0.042f;
    /**
     * last rejection description on the buttons texts on the bottom part of the dialog
     */
    public static final float SBY_DIALOG_BTNS_REJECT = 0.03f;


    /**
     * The Texts at the bottom part of the item description screen
     */
    public static final float INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;
    /**
     * The "download to start trying" button
     */
    public static final float INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;

    /**
     * The texts at the bottom part of the item description screen is square
     */
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_TEXTS = 0.05f;
    /**
     * The texts at the bottom part of the item description screen is wide
     */
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_TEXTS = 0.0375f;

    /**
     * The price term text is 0.038f in all three layouts. Each layout has its own constant so one
     * can change without the others.
     */
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_PRICE_TERM_TEXT = 0.038f;
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_PRICE_TERM_TEXT = 0.038f;
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_PRICE_TERM_TEXT = 0.038f;

    /**
     * The wide layout is slightly smaller (0.037f) than square and long (0.04f).
     */
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.04f;
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.037f;
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_OFFER_DESCRIPTION_TEXT = 0.04f;

    /**
     * Only wide and long layouts define an action button size here. Both are 0.045f.
     */
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_ACTION_BUTTON_TEXT = 0.045f;
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_ACTION_BUTTON_TEXT = 0.045f;

    /**
     * Used by the long layout only.
     */
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_REWARD_TEXT = 0.041f;

    /**
     * Used by the long layout only. It equals the non-incentive offer text size (0.04f).
     */
    public static final float INCENTIVE_APP_DESCRIPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_TITLE_TEXT = 0.04f;

    /**
     * The Texts at the top part of the item description screen
     */
    public static final float NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS = 0.04f;

    /**
     * The smaller companion to NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS: 0.03f versus
     * 0.04f.
     */
    public static final float NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_SMALL_TEXTS = 0.03f;

    /**
     * The "download to start trying" button
     */
    public static final float NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN = 0.05f;
}

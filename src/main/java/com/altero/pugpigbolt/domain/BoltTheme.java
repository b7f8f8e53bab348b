/*
 * Reads theme.json from a BoltBundle and turns every themed colour, font and image into a typed
 * value once, inside the constructor, so UI code only reads finished values through getters. The
 * constructor needs the top-level 'theme' and 'fonts' objects. Colour strings go through
 * colourFromString. Font names are looked up in 'fonts' and built into Typefaces by the bundle.
 * Images are decoded by the bundle into the shared drawables map, keyed by theme key. A missing or
 * undecodable required value throws IllegalArgumentException, which aborts construction.
 * Per-subscription colour and font sets are keyed by SKU and must cover every active subscription
 * SKU from the app config.
 */
package com.altero.pugpigbolt.domain;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.util.CustomTypefaceSpan;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BoltTheme {

    /**
     * Matches rgb(r, g, b) and rgba(r, g, b, a) with free whitespace. Groups 1-3 accept digits
     * only, so a negative channel fails to match at all. The comma before the fourth value is
     * optional, and group 4 is an optional, possibly signed decimal that must begin with a digit.
     * For example, "rgba(255, 128, 0, 0.5)" yields groups "255", "128", "0" and "0.5", while
     * "rgb(1,2,3)" leaves group 4 null.
     */
    private static final Pattern rgbaPattern = Pattern.compile("rgba?\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,?\\s*(-?\\d+\\.?\\d*?)?\\s*\\)", Pattern.CASE_INSENSITIVE);

    /**
     * Only the constructor fills this map, through loadIcon and loadImage, so a getter returns
     * null for an optional image whose key was absent. Entries from an icon set are stored under
     * their inner key names in this same map, so such a name can replace an entry stored under the
     * same top-level theme key.
     */
    private final HashMap<String, Drawable> drawables = new HashMap<>();

    /**
     * Supplies the theme.json text, decodes images, creates typefaces and serves the file check
     * for the interstitial animation.
     */
    private final BoltBundle bundle;

    /**
     * Holds the key-to-value entries that colour, font, loadImage and the set loaders read. Both
     * fields must be assigned before any of those helpers runs.
     */
    private final JSONObject theme;
    /**
     * Maps the font names used in theme to the typeface identifiers passed to
     * bundle.createTypeface.
     */
    private final JSONObject fonts;

    /**
     * Resolves everything eagerly and stops at the first invalid value. Steps that depend on
     * earlier ones must keep their order: the tiling flags are read before the background images
     * that use them, and the per-SKU sets need App.getConfig() to list the active subscription
     * SKUs already.
     */
    public BoltTheme(BoltBundle bundle) throws IllegalArgumentException {
        this.bundle = bundle;

        JSONObject json = JSONUtils.parse(bundle.getFileAsString("theme.json"));

        // optJSONObject returns null both when the key is absent and when its value is not an
        // object, so this check rejects either case.
        theme = json.optJSONObject("theme");
        if (theme == null) {
            throw new IllegalArgumentException("Theme malformed - no 'theme' key");
        }

        fonts = json.optJSONObject("fonts");
        if (fonts == null) {
            throw new IllegalArgumentException("Theme malformed - no 'fonts' key");
        }

        // colour() throws on a missing or empty value, so every plain colour key in this block is
        // required.
        audio_player_background_colour = colour("audio_player_background_colour");

        content_backgroundColour = colour("content_backgroundColour");
        content_toolbar_backgroundColour = colour("content_toolbar_backgroundColour");
        content_toolbar_tintColour = colour("content_toolbar_tintColour");

        timeline_backgroundColour = colour("timeline_backgroundColour");
        saved_toolbar_backgroundColour = colour("saved_toolbar_backgroundColour");
        saved_toolbar_tintColour = colour("saved_toolbar_tintColour");
        saved_toolbar_titleFont = font("saved_toolbar_titleFont");
        timeline_toolbar_backgroundColour = colour("timeline_toolbar_backgroundColour");
        timeline_tabbar_backgroundColour = colour("timeline_tabbar_backgroundColour");
        timeline_tabbar_selectedTintColour = colour("timeline_tabbar_selectedTintColour");
        timeline_tabbar_tintColour = colour("timeline_tabbar_tintColour");
        timeline_toolbar_tintColour = colour("timeline_toolbar_tintColour");

        timeline_error_intro_text_colour = colour("timeline_error_intro_text_colour");
        timeline_error_intro_font = font("timeline_error_intro_font");
        timeline_error_description_text_colour = colour("timeline_error_description_text_colour");
        timeline_error_description_font = font("timeline_error_description_font");
        timeline_error_retry_button_background_colour = colour("timeline_error_retry_button_background_colour");
        timeline_error_retry_button_tint_colour = colour("timeline_error_retry_button_tint_colour");
        timeline_error_retry_button_font = font("timeline_error_retry_button_font");

        timelinepicker_backgroundColour = colour("timelinepicker_backgroundColour");
        timelinepicker_font_colour = colour("timelinepicker_font_colour");
        timelinepicker_selected_font_colour = colour("timelinepicker_selected_font_colour");
        timelinepicker_tintColour = colour("timelinepicker_tintColour");
        timelinepicker_font = font("timelinepicker_font");
        timelinepicker_selected_font = font("timelinepicker_selected_font");

        settings_backgroundColour = colour("settings_backgroundColour");
        settings_toolbar_tintColour = colour("settings_toolbar_tintColour");
        settings_toolbar_backgroundColour = colour("settings_toolbar_backgroundColour");
        settings_toolbar_titleFont = font("settings_toolbar_titleFont");
        settings_list_row_backgroundColour = colour("settings_list_row_backgroundColour");
        settings_list_row_font_colour = colour("settings_list_row_font_colour");
        settings_list_row_font = font("settings_list_row_font");
        settings_list_sectionHeader_font_colour = colour("settings_list_sectionHeader_font_colour");
        settings_list_separator_colour = colour("settings_list_separator_colour");
        settings_list_sectionHeader_font = font("settings_list_sectionHeader_font");

        settings_custom_banner_backgroundColour = colour("settings_custom_banner_backgroundColour");
        settings_custom_banner_title_font_colour = colour("settings_custom_banner_title_font_colour");
        settings_custom_banner_subtitle_font_colour = colour("settings_custom_banner_subtitle_font_colour");
        settings_custom_banner_body_font_color = colour("settings_custom_banner_body_font_color");
        settings_custom_banner_title_font = font("settings_custom_banner_title_font");
        settings_custom_banner_subtitle_font = font("settings_custom_banner_subtitle_font");
        settings_custom_banner_body_font = font("settings_custom_banner_body_font");
        settings_custom_banner_action_button_tint_color = colour("settings_custom_banner_action_button_tint_color");
        settings_custom_banner_action_button_background_color = colour("settings_custom_banner_action_button_background_color");
        settings_custom_banner_action_button_font = font("settings_custom_banner_action_button_font");

        settings_textresize_title_font_colour = colour("settings_textresize_title_font_colour");
        settings_textresize_title_font = font("settings_textresize_title_font");
        settings_textresize_slider_tint_colour = colour("settings_textresize_slider_tint_colour");
        settings_textresize_slider_thumb_colour = colour("settings_textresize_slider_thumb_colour");
        settings_textresize_image_tint_colour = colour("settings_textresize_image_tint_colour");
        // These two images are loaded with optional false, so a theme without them cannot be
        // constructed. The same holds for sign_in_logo and paywall_logo.
        loadImage("settings_textresize_smaller_image", false, false);
        loadImage("settings_textresize_larger_image", false, false);

        saved_backgroundColour = colour("saved_backgroundColour");

        notification_font_colour = colour("notification_font_colour");
        notification_backgroundColour = colour("notification_backgroundColour");
        notification_icon_colour = colour("notification_icon_colour");
        notification_font = font("notification_font");

        sign_in_background_colour = colour("sign_in_background_colour");
        sign_in_cancel_button_text_colour = colour("sign_in_cancel_button_text_colour");
        sign_in_cancel_button_background_colour = colour("sign_in_cancel_button_background_colour");
        sign_in_cancel_button_border_colour = colour("sign_in_cancel_button_border_colour");
        sign_in_cancel_button_font = font("sign_in_cancel_button_font");
        sign_in_explanation_label_text_colour = colour("sign_in_explanation_label_text_colour");
        sign_in_forgotten_password_button_text_colour = colour("sign_in_forgotten_password_button_text_colour");
        sign_in_need_help_heading_text_colour = colour("sign_in_need_help_heading_text_colour");
        sign_in_need_help_button_text_colour = colour("sign_in_need_help_button_text_colour");
        sign_in_field_background_colour = colour("sign_in_field_background_colour");
        sign_in_field_text_colour = colour("sign_in_field_text_colour");
        sign_in_prompt_label_text_colour = colour("sign_in_prompt_label_text_colour");
        sign_in_server_message_label_text_colour = colour("sign_in_server_message_label_text_colour");
        sign_in_sign_in_button_background_colour = colour("sign_in_sign_in_button_background_colour");
        sign_in_sign_in_button_text_colour = colour("sign_in_sign_in_button_text_colour");
        loadImage("sign_in_logo", false, false);


        paywall_background_colour = colour("paywall_background_colour");
        paywall_cancel_button_tint_colour = colour("paywall_cancel_button_tint_colour");
        paywall_sign_in_button_background_colour = colour("paywall_sign_in_button_background_colour");
        paywall_sign_in_button_tint_colour = colour("paywall_sign_in_button_tint_colour");
        paywall_subscribe_button_background_colour = colour("paywall_subscribe_button_background_colour");
        paywall_subscribe_button_tint_colour = colour("paywall_subscribe_button_tint_colour");
        paywall_text_colour = colour("paywall_text_colour");
        loadImage("paywall_logo", false, false);

        paywall_cancel_button_font = font("paywall_cancel_button_font");
        paywall_sign_in_button_font = font("paywall_sign_in_button_font");
        paywall_subscribe_button_font = font("paywall_subscribe_button_font");
        paywall_text_font = font("paywall_text_font");

        subscribe_background_colour = colour("subscribe_background_colour");
        subscribe_cancel_button_tint_colour = colour("subscribe_cancel_button_tint_colour");
        subscribe_cancel_button_background_colour = colour("subscribe_cancel_button_background_colour");
        subscribe_cancel_button_font = font("subscribe_cancel_button_font");
        subscribe_cancel_button_border_colour = colour("subscribe_cancel_button_border_colour");

        subscribe_label_colour = colour("subscribe_label_colour");
        subscribe_label_font = font("subscribe_label_font");
        subscribe_sign_in_button_background_colour = colour("subscribe_sign_in_button_background_colour");
        subscribe_sign_in_button_tint_colour = colour("subscribe_sign_in_button_tint_colour");
        subscribe_sign_in_button_font = font("subscribe_sign_in_button_font");
        subscribe_subtitle_colour = colour("subscribe_subtitle_colour");
        subscribe_subtitle_font = font("subscribe_subtitle_font");
        subscribe_title_colour = colour("subscribe_title_colour");
        subscribe_title_font = font("subscribe_title_font");
        // Each set call below throws unless its object has an entry for every active Google and
        // Amazon child subscription SKU.
        subscribe_subscribe_background_colours = colorSet("subscribe_subscribe_background_colours");
        subscribe_subscribe_title_colours = colorSet("subscribe_subscribe_title_colours");
        subscribe_subscribe_title_fonts = fontSet("subscribe_subscribe_title_fonts");
        subscribe_subscribe_description_colours = colorSet("subscribe_subscribe_description_colours");
        subscribe_subscribe_description_fonts = fontSet("subscribe_subscribe_description_fonts");
        subscribe_subscribe_small_print_colours = colorSet("subscribe_subscribe_small_print_colours");
        subscribe_subscribe_small_print_fonts = fontSet("subscribe_subscribe_small_print_fonts");
        subscribe_subscribe_button_background_colours = colorSet("subscribe_subscribe_button_background_colours");
        subscribe_subscribe_button_tint_colours = colorSet("subscribe_subscribe_button_tint_colours");
        subscribe_subscribe_button_fonts = fontSet("subscribe_subscribe_button_fonts");

        content_image_backgroundColour = colour("content_image_backgroundColour");
        content_image_caption_font_colour = colour("content_image_caption_font_colour");
        content_image_caption_font = font("content_image_caption_font");
        content_image_copyright_font_colour = colour("content_image_copyright_font_colour");
        content_image_copyright_font = font("content_image_copyright_font");

        // optBoolean yields false when the key is absent. That means no REPEAT tile mode is
        // applied, and the scale-type getters return CENTER_CROP.
        content_backgroundTiled = theme.optBoolean("content_backgroundTiled");
        timeline_backgroundTiled = theme.optBoolean("timeline_backgroundTiled");
        saved_backgroundTiled = theme.optBoolean("saved_backgroundTiled");

        // Optional only excuses a missing or empty key here: the toolbar logos and background
        // images may be left out, but a named resource that fails to decode still throws.
        loadImage("content_toolbar_logo", false, true);
        loadImage("content_backgroundImage", content_backgroundTiled, true);

        loadImage("timeline_toolbar_logo", false, true);
        loadImage("timeline_backgroundImage", timeline_backgroundTiled, true);

        loadImage("saved_backgroundImage", saved_backgroundTiled, true);

        // loadIcon has no optional path, so all three content icons must be present and decodable.
        loadIcon(theme, "content_unsave_iconImage");
        loadIcon(theme, "content_save_iconImage");
        loadIcon(theme, "content_share_iconImage");

        // Decodes every entry of menu_iconImages into drawables. The loadImageSet call at the end
        // of the constructor reads the same object again, keeping only the resource names in the
        // public menu_iconImages map.
        loadIconSet("menu_iconImages");

        JSONObject interstitial_ad = theme.optJSONObject("interstitial_ad");
        // Any type other than "lottie", or a missing object, leaves interstitial_ad_type at its
        // initial value none.
        if (interstitial_ad != null && interstitial_ad.optString("type", "").equals("lottie")) {
            interstitial_ad_type = InterstitialAdTypes.lottie;
            // The background colour is required once the type is lottie, because colourFromString
            // throws on an empty value. The "interstitial_ad/backgroundColour" label only appears
            // in the error message.
            interstitial_ad_background_colour = colourFromString("interstitial_ad/backgroundColour", JSONUtils.string(interstitial_ad, "backgroundColour"));
            interstitial_ad_animation_url = JSONUtils.string(interstitial_ad, "animation_url");

            //for validation
            if (TextUtils.isEmpty(interstitial_ad_animation_url) || TextUtils.isEmpty(bundle.getFileAsString(interstitial_ad_animation_url))) {
                // The type drops back to none when the animation URL is empty or the bundle
                // returns no content for it. The background colour and URL already set are kept.
                interstitial_ad_type = InterstitialAdTypes.none;
            }
        }

        help_screen_backgroundColour = colour("help_screen_backgroundColour");
        help_screen_title_font_colour = colour("help_screen_title_font_colour");
        help_screen_title_font = font("help_screen_title_font");
        help_screen_body_font_colour = colour("help_screen_body_font_colour");
        help_screen_body_font = font("help_screen_body_font");
        help_screen_action_button_background_colour = colour("help_screen_action_button_background_colour");
        help_screen_action_button_border_colour = colour("help_screen_action_button_border_colour");
        help_screen_action_button_tint_colour = colour("help_screen_action_button_tint_colour");
        help_screen_action_button_font = font("help_screen_action_button_font");
        help_screen_next_button_background_colour = colour("help_screen_next_button_background_colour");
        help_screen_next_button_border_colour = colour("help_screen_next_button_border_colour");
        help_screen_next_button_tint_colour = colour("help_screen_next_button_tint_colour");
        help_screen_next_button_font = font("help_screen_next_button_font");
        help_screen_skip_button_background_colour = colour("help_screen_skip_button_background_colour");
        help_screen_skip_button_tint_colour = colour("help_screen_skip_button_tint_colour");
        help_screen_skip_button_font = font("help_screen_skip_button_font");
        help_screen_page_indicator_selected_colour = colour("help_screen_page_indicator_selected_colour");
        help_screen_page_indicator_tint_colour = colour("help_screen_page_indicator_tint_colour");
        // Unlike loadIconSet, this accepts a missing object: the map then stays empty, entries
        // with empty values are skipped, and nothing is decoded.
        loadImageSet("help_screenImages", help_screenImages);
        loadImageSet("menu_iconImages", menu_iconImages);
    }

    /**
     * Decodes the named bundle resource on every call, untiled, and does not store it in
     * drawables. It returns null when the bundle cannot decode it.
     */
    public Drawable getIcon(String resource) {
        return getImageDrawable(resource, false);
    }

    /**
     * Never null after construction, because loadIcon throws instead of storing a missing icon.
     */
    public Drawable getContent_unsave_iconImage() {
        return drawables.get("content_unsave_iconImage");
    }

    public Drawable getContent_save_iconImage() {
        return drawables.get("content_save_iconImage");
    }

    public Drawable getContent_share_iconImage() {
        return drawables.get("content_share_iconImage");
    }

    /**
     * May be null, because content_toolbar_logo is loaded as optional.
     */
    public Drawable getContent_toolbarImage() {
        return drawables.get("content_toolbar_logo");
    }

    public Drawable getTimeline_toolbarImage() {
        return drawables.get("timeline_toolbar_logo");
    }

    private final int audio_player_background_colour;

    public int getAudio_player_background_colour() {
        return audio_player_background_colour;
    }

    private final int timeline_backgroundColour;

    public int getTimeline_backgroundColour() {
        return timeline_backgroundColour;
    }

    private final boolean timeline_backgroundTiled;

    public Drawable getTimeline_backgroundImage() {
        return drawables.get("timeline_backgroundImage");
    }

    /**
     * Tiled backgrounds use FIT_XY so the view bounds drive the repeating shader. Otherwise the
     * image is cropped to fill the view.
     */
    public ImageView.ScaleType getTimeline_backgroundImageScaleType() {
        return timeline_backgroundTiled ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Derived from whether the optional image was loaded, so a view can bind it directly to hide
     * the image view when no background exists.
     */
    public int getTimeline_backgroundImageVisible() {
        return getTimeline_backgroundImage() != null ? View.VISIBLE : View.GONE;
    }

    private final int saved_backgroundColour;

    public int getSaved_backgroundColour() {
        return saved_backgroundColour;
    }

    private final boolean saved_backgroundTiled;

    public Drawable getSaved_backgroundImage() {
        return drawables.get("saved_backgroundImage");
    }

    public ImageView.ScaleType getSaved_backgroundImageScaleType() {
        return saved_backgroundTiled ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
    }

    public int getSaved_backgroundImageVisible() {
        return getSaved_backgroundImage() != null ? View.VISIBLE : View.GONE;
    }

    private final int timelinepicker_backgroundColour;

    public int getTimelinepicker_backgroundColour() {
        return timelinepicker_backgroundColour;
    }

    private final int timelinepicker_font_colour;

    public int getTimelinepicker_font_colour() {
        return timelinepicker_font_colour;
    }

    private final Typeface timelinepicker_font;

    public Typeface getTimelinepicker_font() {
        return timelinepicker_font;
    }

    private final int timelinepicker_selected_font_colour;

    public int getTimelinepicker_selected_font_colour() {
        return timelinepicker_selected_font_colour;
    }

    private final Typeface timelinepicker_selected_font;

    public Typeface getTimelinepicker_selected_font() {
        return timelinepicker_selected_font;
    }

    private final int timelinepicker_tintColour;

    public int getTimelinepicker_tintColour() {
        return timelinepicker_tintColour;
    }

    private final int timeline_error_intro_text_colour;

    public int getTimeline_error_intro_text_colour() {
        return timeline_error_intro_text_colour;
    }

    private final Typeface timeline_error_intro_font;

    public Typeface getTimeline_error_intro_font() {
        return timeline_error_intro_font;
    }

    private final int timeline_error_description_text_colour;

    public int getTimeline_error_description_text_colour() {
        return timeline_error_description_text_colour;
    }

    private final Typeface timeline_error_description_font;

    public Typeface getTimeline_error_description_font() {
        return timeline_error_description_font;
    }

    private final int timeline_error_retry_button_background_colour;

    public int getTimeline_error_retry_button_background_colour() {
        return timeline_error_retry_button_background_colour;
    }

    private final int timeline_error_retry_button_tint_colour;

    public int getTimeline_error_retry_button_tint_colour() {
        return timeline_error_retry_button_tint_colour;
    }

    private final Typeface timeline_error_retry_button_font;

    public Typeface getTimeline_error_retry_button_font() {
        return timeline_error_retry_button_font;
    }

    private final int content_backgroundColour;

    public int getContent_backgroundColour() {
        return content_backgroundColour;
    }

    private final boolean content_backgroundTiled;

    public Drawable getContent_backgroundImage() {
        return drawables.get("content_backgroundImage");
    }

    public ImageView.ScaleType getContent_backgroundImageScaleType() {
        return content_backgroundTiled ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
    }

    public int getContent_backgroundImageVisible() {
        return getContent_backgroundImage() != null ? View.VISIBLE : View.GONE;
    }

    private final int saved_toolbar_backgroundColour;

    public int getSaved_toolbar_backgroundColour() {
        return saved_toolbar_backgroundColour;
    }

    private final int saved_toolbar_tintColour;

    public int getSaved_toolbar_tintColour() {
        return saved_toolbar_tintColour;
    }

    private final Typeface saved_toolbar_titleFont;

    public Typeface getSaved_toolbar_titleFont() {
        return saved_toolbar_titleFont;
    }


    private final int timeline_toolbar_backgroundColour;

    public int getTimeline_toolbar_backgroundColour() {
        return timeline_toolbar_backgroundColour;
    }

    private final int timeline_toolbar_tintColour;

    public int getTimeline_toolbar_tintColour() {
        return timeline_toolbar_tintColour;
    }

    private final int content_toolbar_backgroundColour;

    public int getContent_toolbar_backgroundColour() {
        return content_toolbar_backgroundColour;
    }

    private final int content_toolbar_tintColour;

    public int getContent_toolbar_tintColour() {
        return content_toolbar_tintColour;
    }

    private final int timeline_tabbar_backgroundColour;

    public int getTimeline_tabbar_backgroundColour() {
        return timeline_tabbar_backgroundColour;
    }

    private final int timeline_tabbar_selectedTintColour;

    public int getTimeline_tabbar_selectedTintColour() {
        return timeline_tabbar_selectedTintColour;
    }

    private final int timeline_tabbar_tintColour;

    public int getTimeline_tabbar_tintColour() {
        return timeline_tabbar_tintColour;
    }

    private final int settings_backgroundColour;

    public int getSettings_backgroundColour() {
        return settings_backgroundColour;
    }

    private final int settings_toolbar_backgroundColour;

    public int getSettings_toolbar_backgroundColour() {
        return settings_toolbar_backgroundColour;
    }

    /**
     * Not read from theme: it is computed on each call from the toolbar background colour by
     * ColourUtils.textColorForBackgroundColor.
     */
    public int getSettings_toolbar_textColour() {
        return ColourUtils.textColorForBackgroundColor(settings_toolbar_backgroundColour);
    }

    private final int settings_toolbar_tintColour;

    public int getSettings_toolbar_tintColour() {
        return settings_toolbar_tintColour;
    }

    private final int settings_list_row_backgroundColour;

    public int getSettings_list_row_backgroundColour() {
        return settings_list_row_backgroundColour;
    }

    private final int settings_list_row_font_colour;

    public int getSettings_list_row_font_colour() {
        return settings_list_row_font_colour;
    }

    private final int settings_list_sectionHeader_font_colour;

    public int getSettings_list_sectionHeader_font_colour() {
        return settings_list_sectionHeader_font_colour;
    }

    private final int settings_list_separator_colour;

    public int getSettings_list_separator_colour() {
        return settings_list_separator_colour;
    }

    private final Typeface settings_list_row_font;

    public Typeface getSettings_list_row_font() {
        return settings_list_row_font;
    }

    private final Typeface settings_list_sectionHeader_font;

    public Typeface getSettings_list_sectionHeader_font() {
        return settings_list_sectionHeader_font;
    }

    private final int settings_custom_banner_backgroundColour;

    public int getSettings_custom_banner_backgroundColour() {
        return settings_custom_banner_backgroundColour;
    }

    private final int settings_custom_banner_title_font_colour;

    public int getSettings_custom_banner_title_font_colour() {
        return settings_custom_banner_title_font_colour;
    }

    private final int settings_custom_banner_subtitle_font_colour;

    public int getSettings_custom_banner_subtitle_font_colour() {
        return settings_custom_banner_subtitle_font_colour;
    }

    private final int settings_custom_banner_body_font_color;

    public int getSettings_custom_banner_body_font_color() {
        return settings_custom_banner_body_font_color;
    }

    private final Typeface settings_custom_banner_title_font;

    public Typeface getSettings_custom_banner_title_font() {
        return settings_custom_banner_title_font;
    }

    private final Typeface settings_custom_banner_subtitle_font;

    public Typeface getSettings_custom_banner_subtitle_font() {
        return settings_custom_banner_subtitle_font;
    }

    private final Typeface settings_custom_banner_body_font;

    public Typeface getSettings_custom_banner_body_font() {
        return settings_custom_banner_body_font;
    }

    private final int settings_custom_banner_action_button_tint_color;

    public int getSettings_custom_banner_action_button_tint_color() {
        return settings_custom_banner_action_button_tint_color;
    }

    private final int settings_custom_banner_action_button_background_color;

    /**
     * Returns a drawable built by buttonBackgroundDrawable rather than the stored int. A new
     * instance is made on each call, so views never share one drawable's state.
     */
    public Drawable getSettings_custom_banner_action_button_background_color() {
        return buttonBackgroundDrawable(settings_custom_banner_action_button_background_color);
    }

    private final Typeface settings_custom_banner_action_button_font;

    public Typeface getSettings_custom_banner_action_button_font() {
        return settings_custom_banner_action_button_font;
    }

    private final int settings_textresize_title_font_colour;

    public int getSettings_textresize_title_font_colour() {
        return settings_textresize_title_font_colour;
    }

    private final Typeface settings_textresize_title_font;

    public Typeface getSettings_textresize_title_font() {
        return settings_textresize_title_font;
    }

    private final int settings_textresize_slider_tint_colour;

    public int getSettings_textresize_slider_tint_colour() {
        return settings_textresize_slider_tint_colour;
    }

    private final int settings_textresize_slider_thumb_colour;

    public int getSettings_textresize_slider_thumb_colour() {
        return settings_textresize_slider_thumb_colour;
    }

    private final int settings_textresize_image_tint_colour;

    public int getSettings_textresize_image_tint_colour() {
        return settings_textresize_image_tint_colour;
    }

    public Drawable getSettings_textresize_smaller_image() {
        return drawables.get("settings_textresize_smaller_image");
    }

    public Drawable getSettings_textresize_larger_image() {
        return drawables.get("settings_textresize_larger_image");
    }

    private final Typeface settings_toolbar_titleFont;

    public Typeface getSettings_toolbar_titleFont() {
        return settings_toolbar_titleFont;
    }

    private final int notification_font_colour;

    public int getNotification_font_colour() {
        return notification_font_colour;
    }

    private final int notification_icon_colour;

    public int getNotification_icon_colour() {
        return notification_icon_colour;
    }

    private final int notification_backgroundColour;

    public int getNotification_backgroundColour() {
        return notification_backgroundColour;
    }

    private final Typeface notification_font;

    public Typeface getNotification_font() {
        return notification_font;
    }

    public Drawable getSign_in_logo() {
        return drawables.get("sign_in_logo");
    }

    private final int sign_in_background_colour;

    public int getSign_in_background_colour() {
        return sign_in_background_colour;
    }

    private final int sign_in_cancel_button_text_colour;

    public int getSign_in_cancel_button_text_colour() {
        return sign_in_cancel_button_text_colour;
    }

    private final int sign_in_cancel_button_background_colour;

    /**
     * Built fresh per call from the stored int, like the other button background getters.
     */
    public Drawable getSign_in_cancel_button_background_colour() {
        return buttonBackgroundDrawable(sign_in_cancel_button_background_colour);
    }

    private final int sign_in_cancel_button_border_colour;

    public int getSign_in_cancel_button_border_colour() {
        return sign_in_cancel_button_border_colour;
    }

    private final Typeface sign_in_cancel_button_font;

    /**
     * Returns the Typeface resolved from sign_in_cancel_button_font in the constructor.
     */
    public Typeface sign_in_cancel_button_font() {
        return sign_in_cancel_button_font;
    }

    private final int sign_in_explanation_label_text_colour;

    public int getSign_in_explanation_label_text_colour() {
        return sign_in_explanation_label_text_colour;
    }

    private final int sign_in_forgotten_password_button_text_colour;

    public int getSign_in_forgotten_password_button_text_colour() {
        return sign_in_forgotten_password_button_text_colour;
    }

    private final int sign_in_need_help_heading_text_colour;

    public int getSign_in_need_help_heading_text_colour() {
        return sign_in_need_help_heading_text_colour;
    }

    private final int sign_in_need_help_button_text_colour;

    public int getSign_in_need_help_button_text_colour() {
        return sign_in_need_help_button_text_colour;
    }

    private final int sign_in_prompt_label_text_colour;

    public int getSign_in_prompt_label_text_colour() {
        return sign_in_prompt_label_text_colour;
    }

    private final int sign_in_server_message_label_text_colour;

    public int getSign_in_server_message_label_text_colour() {
        return sign_in_server_message_label_text_colour;
    }

    private final int sign_in_sign_in_button_background_colour;

    /**
     * Built fresh per call, so each button gets its own state list and ripple.
     */
    public Drawable getSign_in_sign_in_button_background_colour() {
        return buttonBackgroundDrawable(sign_in_sign_in_button_background_colour);
    }

    private final int sign_in_sign_in_button_text_colour;

    public int getSign_in_sign_in_button_text_colour() {
        return sign_in_sign_in_button_text_colour;
    }

    private final int sign_in_field_text_colour;

    public int getSign_in_field_text_colour() {
        return sign_in_field_text_colour;
    }

    private final int sign_in_field_background_colour;

    public int getSign_in_field_background_colour() {
        return sign_in_field_background_colour;
    }

    private final int paywall_background_colour;

    public int getPaywall_background_colour() {
        return paywall_background_colour;
    }

    private final int paywall_cancel_button_tint_colour;

    public int getPaywall_cancel_button_tint_colour() {
        return paywall_cancel_button_tint_colour;
    }

    private final int paywall_sign_in_button_background_colour;

    /**
     * Built fresh per call from the paywall sign-in background colour.
     */
    public Drawable getPaywall_sign_in_button_background_colour() {
        return buttonBackgroundDrawable(paywall_sign_in_button_background_colour);
    }

    private final int paywall_sign_in_button_tint_colour;

    public int getPaywall_sign_in_button_tint_colour() {
        return paywall_sign_in_button_tint_colour;
    }

    private final int paywall_subscribe_button_background_colour;

    /**
     * Built fresh per call from the paywall subscribe background colour.
     */
    public Drawable getPaywall_subscribe_button_background_colour() {
        return buttonBackgroundDrawable(paywall_subscribe_button_background_colour);
    }

    private final int paywall_subscribe_button_tint_colour;

    public int getPaywall_subscribe_button_tint_colour() {
        return paywall_subscribe_button_tint_colour;
    }

    private final int paywall_text_colour;

    public int getPaywall_text_colour() {
        return paywall_text_colour;
    }

    public Drawable getPaywall_logo() {
        return drawables.get("paywall_logo");
    }

    private final Typeface paywall_cancel_button_font;

    public Typeface getPaywall_cancel_button_font() {
        return paywall_cancel_button_font;
    }

    private final Typeface paywall_sign_in_button_font;

    public Typeface getPaywall_sign_in_button_font() {
        return paywall_sign_in_button_font;
    }

    private final Typeface paywall_subscribe_button_font;

    public Typeface getPaywall_subscribe_button_font() {
        return paywall_subscribe_button_font;
    }

    private final Typeface paywall_text_font;

    public Typeface getPaywall_text_font() {
        return paywall_text_font;
    }

    private final int subscribe_background_colour;

    public int getSubscribe_background_colour() {
        return subscribe_background_colour;
    }

    private final int subscribe_cancel_button_background_colour;

    /**
     * Built fresh per call from the subscribe cancel button background colour.
     */
    public Drawable getSubscribe_cancel_button_background_colour() {
        return buttonBackgroundDrawable(subscribe_cancel_button_background_colour);
    }

    private final int subscribe_cancel_button_border_colour;

    public int getSubscribe_cancel_button_border_colour() {
        return subscribe_cancel_button_border_colour;
    }

    private final int subscribe_cancel_button_tint_colour;

    public int getSubscribe_cancel_button_tint_colour() {
        return subscribe_cancel_button_tint_colour;
    }

    private final Typeface subscribe_cancel_button_font;

    public Typeface getSubscribe_cancel_button_font() {
        return subscribe_cancel_button_font;
    }

    private final Typeface subscribe_sign_in_button_font;

    public Typeface getSubscribe_sign_in_button_font() {
        return subscribe_sign_in_button_font;
    }

    private final int subscribe_label_colour;

    public int getSubscribe_label_colour() {
        return subscribe_label_colour;
    }

    private final Typeface subscribe_label_font;

    public Typeface getSubscribe_label_font() {
        return subscribe_label_font;
    }

    private final int subscribe_sign_in_button_background_colour;

    /**
     * Built fresh per call from the subscribe sign-in button background colour.
     */
    public Drawable getSubscribe_sign_in_button_background_colour() {
        return buttonBackgroundDrawable(subscribe_sign_in_button_background_colour);
    }

    private final int subscribe_sign_in_button_tint_colour;

    public int getSubscribe_sign_in_button_tint_colour() {
        return subscribe_sign_in_button_tint_colour;
    }

    private final int subscribe_subtitle_colour;

    public int getSubscribe_subtitle_colour() {
        return subscribe_subtitle_colour;
    }

    private final Typeface subscribe_subtitle_font;

    public Typeface getSubscribe_subtitle_font() {
        return subscribe_subtitle_font;
    }

    private final int subscribe_title_colour;

    public int getSubscribe_title_colour() {
        return subscribe_title_colour;
    }

    private final Typeface subscribe_title_font;

    // 0x010101, whatever its alpha, marks an unset colour in the per-subscription colour sets
    private HashMap<String, Integer> subscribe_subscribe_background_colours;

    /**
     * Looks the SKU up in the map built by colorSet. An unknown SKU, including null, gives a null
     * Integer and the fixed fallback. Masking with 0xFFFFFF drops the alpha before comparing with
     * the marker: 0xFF010101 becomes 0x010101 and gets the fallback, while 0xFF010102 is returned
     * unchanged.
     */
    public int getSubscribe_subscribe_background_colour(String sku) {
        Integer color = subscribe_subscribe_background_colours.get(sku);
        if(color == null || (color & 0xFFFFFF) == 0x010101) {
            return 0x000000;
        }
        return color;
    }

    /**
     * Built by colorSet in the constructor. Its getter treats a missing SKU and the 0x010101
     * marker alike.
     */
    private HashMap<String, Integer> subscribe_subscribe_title_colours;

    /**
     * Same lookup as the background colour, but with its own fallback value for a missing SKU or
     * the marker.
     */
    public int getSubscribe_subscribe_title_colour(String sku) {
        Integer color = subscribe_subscribe_title_colours.get(sku);
        if(color == null || (color & 0xFFFFFF) == 0x010101) {
            return 0xffffff;
        }
        return  color;
    }

    private HashMap<String, Typeface> subscribe_subscribe_title_fonts;
    /**
     * An unknown SKU yields Typeface.DEFAULT. The reference comparison with DEFAULT returns that
     * same object, so both branches give an identical result for it.
     */
    public Typeface getSubscribe_subscribe_title_font(String sku) {
        Typeface font = subscribe_subscribe_title_fonts.get(sku);
        if(font == null || font == Typeface.DEFAULT) {
            return Typeface.DEFAULT;
        }
        return  font;
    }
    private HashMap<String, Integer> subscribe_subscribe_description_colours;
    /**
     * Same masked marker test as the other per-SKU colour getters, with its own fallback.
     */
    public int getSubscribe_subscribe_description_colour(String sku) {
        Integer color = subscribe_subscribe_description_colours.get(sku);
        if(color == null || (color & 0xFFFFFF) == 0x010101) {
            return 0xffffff;
        }
        return  color;
    }
    private HashMap<String, Typeface> subscribe_subscribe_description_fonts;
    /**
     * Falls back to Typeface.DEFAULT when the SKU has no entry in the set.
     */
    public Typeface getSubscribe_subscribe_description_font(String sku) {
        Typeface font = subscribe_subscribe_description_fonts.get(sku);
        if(font == null || font == Typeface.DEFAULT) {
            return Typeface.DEFAULT;
        }
        return  font;
    }
    private HashMap<String, Integer> subscribe_subscribe_small_print_colours;
    /**
     * Same masked marker test as the other per-SKU colour getters; it returns its fixed fallback
     * for an unknown SKU.
     */
    public int getSubscribe_subscribe_small_print_colour(String sku) {
        Integer color = subscribe_subscribe_small_print_colours.get(sku);
        if(color == null || (color & 0xFFFFFF) == 0x010101) {
            return 0xffffff;
        }
        return  color;
    }
    private HashMap<String, Typeface> subscribe_subscribe_small_print_fonts;
    /**
     * Falls back to Typeface.DEFAULT when the SKU has no entry in the set.
     */
    public Typeface getSubscribe_subscribe_small_print_font(String sku) {
        Typeface font = subscribe_subscribe_small_print_fonts.get(sku);
        if(font == null || font == Typeface.DEFAULT) {
            return Typeface.DEFAULT;
        }
        return  font;
    }
    private HashMap<String, Integer> subscribe_subscribe_button_background_colours;
    /**
     * Same masked marker test, but this getter has a different fallback from the title and
     * description colours.
     */
    public int getSubscribe_subscribe_button_background_colour(String sku) {
        Integer color = subscribe_subscribe_button_background_colours.get(sku);
        if(color == null || (color & 0xFFFFFF) == 0x010101) {
            return 0x0052CC;
        }
        return  color;
    }
    private HashMap<String, Integer> subscribe_subscribe_button_tint_colours;
    /**
     * Same masked marker test as the other per-SKU colour getters.
     */
    public int getSubscribe_subscribe_button_tint_colour(String sku) {
        Integer color = subscribe_subscribe_button_tint_colours.get(sku);
        if(color == null || (color & 0xFFFFFF) == 0x010101) {
            return 0xffffff;
        }
        return  color;
    }
    private HashMap<String, Typeface> subscribe_subscribe_button_fonts;
    /**
     * Falls back to Typeface.DEFAULT when the SKU has no entry in the set.
     */
    public Typeface getSubscribe_subscribe_button_font(String sku) {
        Typeface font = subscribe_subscribe_button_fonts.get(sku);
        if(font == null || font == Typeface.DEFAULT) {
            return Typeface.DEFAULT;
        }
        return  font;
    }

    public Typeface getSubscribe_title_font() {
        return subscribe_title_font;
    }

    private final int content_image_backgroundColour;

    public int getContent_image_backgroundColour() {
        return content_image_backgroundColour;
    }

    private final int content_image_caption_font_colour;

    public int getContent_image_caption_font_colour() {
        return content_image_caption_font_colour;
    }

    private final int content_image_copyright_font_colour;

    public int getContent_image_copyright_font_colour() {
        return content_image_copyright_font_colour;
    }

    private final Typeface content_image_caption_font;

    public Typeface getContent_image_caption_font() {
        return content_image_caption_font;
    }

    private final Typeface content_image_copyright_font;

    public Typeface getContent_image_copyright_font() {
        return content_image_copyright_font;
    }

    /**
     * Only the constructor changes this, and only when the interstitial_ad object has type
     * "lottie" and its animation file is found.
     */
    private InterstitialAdTypes interstitial_ad_type = InterstitialAdTypes.none;

    public InterstitialAdTypes get_interstitial_ad_type() {
        return interstitial_ad_type;
    }

    /**
     * Stays 0 unless a lottie interstitial ad is configured. It keeps its parsed value even if
     * validation later resets the type to none.
     */
    private int interstitial_ad_background_colour;

    public int getInterstitial_ad_background_colour() {
        return interstitial_ad_background_colour;
    }

    /**
     * Null unless the lottie branch ran. It is a path looked up through the bundle, not something
     * this class opens.
     */
    private String interstitial_ad_animation_url;

    public String getInterstitial_ad_animation_url() {
        return interstitial_ad_animation_url;
    }

    /**
     * These are public and mutable and hold resource names, not decoded images. loadImageSet fills
     * them, and a caller can decode an entry with getIcon.
     */
    public HashMap<String, String> help_screenImages = new HashMap<>();
    public HashMap<String, String> menu_iconImages = new HashMap<>();

    /**
     * Non-final, unlike most colour fields, but assigned only in the constructor.
     */
    private int help_screen_backgroundColour;

    public int getHelp_screen_backgroundColour() {
        return help_screen_backgroundColour;
    }

    private int help_screen_title_font_colour;

    public int getHelp_screen_title_font_colour() {
        return help_screen_title_font_colour;
    }

    private Typeface help_screen_title_font;

    public Typeface getHelp_screen_title_font() {
        return help_screen_title_font;
    }

    private int help_screen_body_font_colour;

    public int getHelp_screen_body_font_colour() {
        return help_screen_body_font_colour;
    }

    private Typeface help_screen_body_font;

    public Typeface getHelp_screen_body_font() {
        return help_screen_body_font;
    }

    private int help_screen_action_button_background_colour;

    public int getHelp_screen_action_button_background_colour() {
        return help_screen_action_button_background_colour;
    }

    private int help_screen_action_button_border_colour;

    public int getHelp_screen_action_button_border_colour() {
        return help_screen_action_button_border_colour;
    }

    private int help_screen_action_button_tint_colour;

    public int getHelp_screen_action_button_tint_colour() {
        return help_screen_action_button_tint_colour;
    }

    private int help_screen_next_button_background_colour;

    public int getHelp_screen_next_button_background_colour() {
        return help_screen_next_button_background_colour;
    }

    private int help_screen_next_button_border_colour;

    public int getHelp_screen_next_button_border_colour() {
        return help_screen_next_button_border_colour;
    }

    private int help_screen_next_button_tint_colour;

    public int getHelp_screen_next_button_tint_colour() {
        return help_screen_next_button_tint_colour;
    }

    private int help_screen_skip_button_background_colour;

    public int getHelp_screen_skip_button_background_colour() {
        return help_screen_skip_button_background_colour;
    }

    private int help_screen_skip_button_tint_colour;

    public int getHelp_screen_skip_button_tint_colour() {
        return help_screen_skip_button_tint_colour;
    }

    private int help_screen_page_indicator_selected_colour;

    public int getHelp_screen_page_indicator_selected_colour() {
        return help_screen_page_indicator_selected_colour;
    }

    private int help_screen_page_indicator_tint_colour;

    public int getHelp_screen_page_indicator_tint_colour() {
        return help_screen_page_indicator_tint_colour;
    }

    private Typeface help_screen_action_button_font;

    public Typeface getHelp_screen_action_button_font() {
        return help_screen_action_button_font;
    }

    private Typeface help_screen_next_button_font;

    public Typeface getHelp_screen_next_button_font() {
        return help_screen_next_button_font;
    }

    private Typeface help_screen_skip_button_font;

    public Typeface getHelp_screen_skip_button_font() {
        return help_screen_skip_button_font;
    }

    /**
     * Shared decode step for getIcon and loadImage. When tiled is set, REPEAT is applied on both
     * axes of the BitmapDrawable the bundle returned. A null result passes straight through to the
     * caller.
     */
    private Drawable getImageDrawable(String resource, boolean tiled) {
        BitmapDrawable image = bundle.getImageDrawable(resource);
        if (image != null && tiled) {
            image.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        return image;
    }

    /**
     * Takes the JSON object as a parameter so the same code serves top-level theme keys and the
     * entries inside an icon set. An empty or absent value and an undecodable image both throw,
     * and the message names the key so the faulty entry can be found.
     */
    private void loadIcon(JSONObject theme, String key) throws IllegalArgumentException {
        String resource = JSONUtils.string(theme, key);

        if (TextUtils.isEmpty(resource)) {
            throw new IllegalArgumentException("Icon " + resource + " from key " + key + " is invalid");
        }

        // Decoded directly through the bundle without tiling, unlike loadImage, which goes through
        // getImageDrawable.
        BitmapDrawable icon = bundle.getImageDrawable(resource);
        if (icon == null) {
            throw new IllegalArgumentException("Icon " + resource + " from key " + key + " isn't an image");
        }

        drawables.put(key, icon);
    }

    /**
     * Reads from the top-level theme only. When optional is set, an empty or absent key just
     * returns and leaves no entry, so the matching getter returns null. A present key whose image
     * cannot be decoded throws either way.
     */
    private void loadImage(String key, boolean tiled, boolean optional) throws IllegalArgumentException {
        String resource = JSONUtils.string(theme, key);
        if (TextUtils.isEmpty(resource)) {
            if (optional) {
                return;
            }
            throw new IllegalArgumentException("Image from key " + key + " is invalid");
        }

        Drawable image = getImageDrawable(resource, tiled);
        if (image == null) {
            throw new IllegalArgumentException("Image from key " + key + " is malformed");
        }

        drawables.put(key, image);
    }


    /**
     * Copies each non-empty string entry of the named object into the given map, keyed by entry
     * name. Keys already in the map are overwritten and other keys are left alone.
     */
    private void loadImageSet(String key, HashMap<String, String> map) {
        JSONObject scope = theme.optJSONObject(key);
        if (scope != null) {
            Iterator<String> keys = scope.keys();
            while (keys.hasNext()) {
                String keyName = keys.next();
                String resource = scope.optString(keyName);
                if (!TextUtils.isEmpty(resource)) {
                    map.put(keyName, resource);
                }
            }
        }
    }

    /**
     * The set object itself is required. An empty object loads nothing, and otherwise each entry
     * must decode, so the first bad entry aborts construction.
     */
    private void loadIconSet(String key) throws IllegalArgumentException {
        JSONObject scope = theme.optJSONObject(key);
        if (scope == null) {
            throw new IllegalArgumentException("Icon set " + key + " is missing");
        }

        Iterator<String> keys = scope.keys();
        while (keys.hasNext()) {
            String keyName = keys.next();
            loadIcon(scope, keyName);

        }
    }

    /**
     * Loads from the app's own resources through App.getContext(), not from the bundle, then tints
     * the result with getTintedDrawable.
     */
    public Drawable getTintedIcon(int resource, int tintColor) {
        Drawable drawable = App.getContext().getResources().getDrawable(resource);
        return getTintedDrawable(drawable, tintColor);
    }

    /**
     * A null drawable is returned as null. Otherwise the tint is set on the DrawableCompat.wrap
     * result, and that result, which may or may not be the same object as the argument, is what
     * the caller receives.
     */
    public Drawable getTintedDrawable(Drawable drawableSrc, int tintColor) {
        Drawable drawable = drawableSrc;
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, tintColor);
        }
        return drawable;
    }

    /**
     * A StateListDrawable uses the first state set that matches. An enabled view therefore always
     * shows the plain colour, and only a view that is not enabled reaches the wildcard entry: the
     * colour with the 0x80808080 layer drawn over it.
     */
    private Drawable buttonBackgroundDrawable(int colour) {
        Drawable pressedDrawable = new LayerDrawable(new ColorDrawable[] {
            new ColorDrawable(colour),
            new ColorDrawable(0x80808080)
        });

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(colour));
        drawable.addState(StateSet.WILD_CARD, pressedDrawable);

        // On Lollipop and later, the state list becomes the content of a RippleDrawable. Its
        // colour list has one entry with an empty state array, which matches every state. The mask
        // argument is null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            0x80808080
                    }
            );
            return new RippleDrawable(colorStateList, drawable, null);
        } else {
            return drawable;
        }
    }

    /**
     * The span runs from 0 to the full length with SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted
     * later at either end does not take the font.
     */
    public static SpannableString styledStringWithFont(String text, Typeface font) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new CustomTypefaceSpan(font), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    /**
     * Resolves in two hops: the theme key gives a font name, and that name in fonts gives the
     * typeface identifier for the bundle. For example, theme "paywall_text_font": "Body" with
     * fonts "Body": "body.ttf" hands "body.ttf" to createTypeface. Only a null Typeface from the
     * bundle is treated as failure here.
     */
    private Typeface font(String key) throws IllegalArgumentException {
        String font = JSONUtils.string(theme, key);
        String typeface = JSONUtils.string(fonts, font);

        Typeface createdTypeface = bundle.createTypeface(typeface);

        if (createdTypeface == null) {
            throw new IllegalArgumentException("Font " + font + " (typeface " + typeface + ") from key " + key + " is invalid");
        }

        return createdTypeface;
    }

    /**
     * Builds a SKU-to-Typeface map and checks coverage. Every active SKU is collected first, each
     * key found in the object is removed from that set, and whatever remains means a missing
     * subscription. For example, active SKUs {a, b} with keys {a, c} give a map holding a and c,
     * but b remains, so the method throws naming b. Extra keys such as c are kept.
     */
    private HashMap<String, Typeface> fontSet(String key) throws IllegalArgumentException {
        JSONObject scope = theme.optJSONObject(key);
        if (scope == null) {
            throw new IllegalArgumentException("Font set " + key + " unexpectedly missing");
        }

        final HashSet<String> subscriptions = new HashSet<>();
        subscriptions.addAll(App.getConfig().activeGoogleSubscriptionSkus);
        subscriptions.addAll(App.getConfig().activeAmazonChildSubscriptionSkus);

        HashMap<String, Typeface> map = new HashMap<>();
        Iterator<String> keys = scope.keys();

        while (keys.hasNext()) {
            String keyName = keys.next();
            subscriptions.remove(keyName);

            // Entries are resolved through fonts the same way font() does it, except the name
            // comes from the set entry instead of a theme key.
            String fontName = scope.optString(keyName);
            String typeface = JSONUtils.string(fonts, fontName);
            Typeface createdTypeface = bundle.createTypeface(typeface);

            if (createdTypeface == null) {
                throw new IllegalArgumentException("Font " + fontName + " (typeface " + typeface + ") from key " + key + " is invalid");
            }

            map.put(keyName, createdTypeface);
        }

        if (!subscriptions.isEmpty()) {
            // Only one missing SKU is reported, picked by HashSet iteration order.
            throw new IllegalArgumentException("Font set " + key + " missing subscription " + subscriptions.iterator().next());
        }
        return map;
    }

    /**
     * Required lookup: an absent or empty value reaches colourFromString, which throws.
     */
    private int colour(String key) throws IllegalArgumentException {
        return colourFromString(key, JSONUtils.string(theme, key));
    }


    /**
     * Same coverage rule as fontSet: every active Google and Amazon child SKU must appear as a
     * key, and extra keys are kept. Each value is parsed immediately, so one bad colour string
     * aborts construction.
     */
    private HashMap<String, Integer> colorSet(String key) throws IllegalArgumentException {
        JSONObject scope = theme.optJSONObject(key);
        if (scope == null) {
            throw new IllegalArgumentException("Colour set " + key + " unexpectedly missing");
        }

        final HashSet<String> subscriptions = new HashSet<>();
        subscriptions.addAll(App.getConfig().activeGoogleSubscriptionSkus);
        subscriptions.addAll(App.getConfig().activeAmazonChildSubscriptionSkus);

        HashMap<String, Integer> map = new HashMap<>();

        Iterator<String> keys = scope.keys();
        while (keys.hasNext()) {
            String keyName = keys.next();
            subscriptions.remove(keyName);

            // The SKU is passed as the key label, so a parse error names the SKU rather than the
            // set.
            map.put(keyName, colourFromString(keyName, scope.optString(keyName)));
        }

        if (!subscriptions.isEmpty()) {
            throw new IllegalArgumentException("Colour set " + key + " missing subscription " + subscriptions.iterator().next());
        }
        return map;
    }

    /**
     * Returns the exception rather than throwing it, so each failure path in colourFromString can
     * throw it with the original, untrimmed input in the message.
     */
    private static IllegalArgumentException colourException(String key, String theColour) {
        return new IllegalArgumentException("Colour " + theColour + " from key " + key + " is invalid");
    }

    /**
     * Accepts rgb()/rgba() text, a 0x prefix and #RGB shorthand, and hands anything else to
     * Color.parseColor. Empty or null input throws at once. Trimming and Locale.ROOT upper-casing
     * make the prefix checks independent of input case and device locale.
     */
    private static int colourFromString(String key, String string) throws IllegalArgumentException {
        if(TextUtils.isEmpty(string)) {
            throw colourException(key, string);
        }
        String colour = string.trim().toUpperCase(Locale.ROOT);
        if(colour.startsWith("RGB")) {
            // The pattern must match the whole string, so trailing text after the closing
            // parenthesis is rejected.
            Matcher matcher = rgbaPattern.matcher(colour);
            if(!matcher.matches()) {
                throw colourException(key, string);
            }
            // Groups 1-3 are required by the pattern, so after a match only the alpha group can be
            // null. In that case alpha keeps its default of 255.
            String redValue = matcher.group(1);
            String greenValue = matcher.group(2);
            String blueValue = matcher.group(3);
            String alphaValue = matcher.group(4);

            int red = 0;
            int green = 0;
            int blue = 0;
            int alpha = 255;

            //these are ints i.e. 0-255
            if(redValue != null) {
                red = Integer.parseInt(redValue);
            }
            if(greenValue != null) {
                green = Integer.parseInt(greenValue);
            }
            if(blueValue != null) {
                blue = Integer.parseInt(blueValue);
            }
            //Alpha is a float 0-1
            if(alphaValue != null) {
                // Scales the 0-1 alpha to 0-255 with rounding: 0.5 becomes Math.round(127.5) =
                // 128, and 1 becomes 255. Values such as 2 give 510 and -1 gives -255, and both
                // are rejected by the range check below.
                alpha = Math.round(Float.parseFloat(alphaValue) * 255);
            }
            // Digit-only channels can still exceed 255, so "rgb(256, 0, 0)" matches the pattern
            // but throws here.
            if(red < 0 || red > 255) {
                throw colourException(key, string);
            }
            if(green < 0 || green > 255) {
                throw colourException(key, string);
            }
            if(blue < 0 || blue > 255) {
                throw colourException(key, string);
            }
            if(alpha < 0 || alpha > 255) {
                throw colourException(key, string);
            }
            // For example, "rgba(255, 128, 0, 0.5)" gives Color.argb(128, 255, 128, 0).
            return Color.argb(alpha, red, green, blue);
        }
        if(colour.startsWith("0X")) {
            // String.replace swaps every "0X" occurrence for "#", so "0XFF0000" becomes "#FF0000"
            // before parsing.
            colour = colour.replace("0X", "#");
        }
        // Expands only the four-character #RGB form by doubling each digit, so "#F0A" becomes
        // "#FF00AA". Other lengths go to parseColor unchanged.
        if (colour.startsWith("#") && colour.length() == 4) {
            colour = "#" + colour.charAt(1) + colour.charAt(1)
                    + colour.charAt(2) + colour.charAt(2)
                    + colour.charAt(3) + colour.charAt(3);
        }

        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse. That is
            // rethrown with the key and original string for context.
            return Color.parseColor(colour);
        } catch (IllegalArgumentException e) {
            throw colourException(key, string);
        }
    }

    /**
     * none is both the initial value and the result when the lottie configuration fails
     * validation. lottie is set only when the type and animation file both check out.
     */
    public enum InterstitialAdTypes {
        none,
        lottie
    }

    private final LruCache<Integer, Drawable> bgDrawableCache = new LruCache<>(8);

}

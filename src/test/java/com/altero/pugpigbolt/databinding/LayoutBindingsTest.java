/*
 * Checks the data-binding classes against the layouts they bind. Each listed layout must inflate
 * through DataBindingUtil into its expected Impl class. Every public View field of that binding's
 * superclass must hold a non-null view whose id, turned into camelCase, equals the field's name. A
 * second test inflates the timeline layout directly and checks the view types the timeline code
 * casts to. A third test calls DataBinderMapperImpl with a root tagged for another layout, then
 * with no tag, and checks the exact error from each.
 */
package com.altero.pugpigbolt.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.DataBinderMapperImpl;
import com.altero.pugpigbolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LayoutBindingsTest {

    /**
     * Wraps the application in an AppCompat theme, so every layout inflates with that theme's
     * attributes available.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);

    @Test
    public void everyMappedLayoutInflatesToItsBindingWithEachViewInItsField() throws Exception {
        // A LinkedHashMap keeps the order written here, so a failure always names the first broken
        // layout in this list.
        Map<Integer, Class<?>> layouts = new LinkedHashMap<>();
        layouts.put(R.layout.activity_add_section_preferences, ActivityAddSectionPreferencesBindingImpl.class);
        layouts.put(R.layout.activity_auth_log_in, ActivityAuthLogInBindingImpl.class);
        layouts.put(R.layout.activity_content, ActivityContentBindingImpl.class);
        layouts.put(R.layout.activity_custom_settings, ActivityCustomSettingsBindingImpl.class);
        layouts.put(R.layout.activity_image_gallery, ActivityImageGalleryBindingImpl.class);
        layouts.put(R.layout.activity_onboarding, ActivityOnboardingBindingImpl.class);
        layouts.put(R.layout.activity_saved_timeline, ActivitySavedTimelineBindingImpl.class);
        layouts.put(R.layout.activity_settings_content, ActivitySettingsContentBindingImpl.class);
        layouts.put(R.layout.activity_subscribe, ActivitySubscribeBindingImpl.class);
        layouts.put(R.layout.activity_tabcontainer, ActivityTabcontainerBindingImpl.class);
        layouts.put(R.layout.fragment_content, FragmentContentBindingImpl.class);
        layouts.put(R.layout.fragment_gallery_image, FragmentGalleryImageBindingImpl.class);
        layouts.put(R.layout.fragment_onboarding, FragmentOnboardingBindingImpl.class);
        layouts.put(R.layout.fragment_paywall, FragmentPaywallBindingImpl.class);
        layouts.put(R.layout.fragment_settings, FragmentSettingsBindingImpl.class);
        layouts.put(R.layout.fragment_timelinegroup, FragmentTimelinegroupBindingImpl.class);
        layouts.put(R.layout.fragment_webview, FragmentWebviewBindingImpl.class);
        layouts.put(R.layout.view_settings_banner, ViewSettingsBannerBindingImpl.class);
        layouts.put(R.layout.view_settings_cell, ViewSettingsCellBindingImpl.class);
        layouts.put(R.layout.view_settings_section, ViewSettingsSectionBindingImpl.class);
        layouts.put(R.layout.view_settings_textresize, ViewSettingsTextresizeBindingImpl.class);
        layouts.put(R.layout.view_subscribe_option, ViewSubscribeOptionBindingImpl.class);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (Map.Entry<Integer, Class<?>> layout : layouts.entrySet()) {
            // The entry name, such as activity_content, labels every assertion message for this
            // layout.
            String name = context.getResources().getResourceEntryName(layout.getKey());
            // Inflated with no parent and not attached, so only the binding's own view lookup is
            // exercised.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout.getKey(), null, false);
            // The mapper chooses the binding class for the layout, so a different class here means
            // two layouts' mappings are crossed.
            assertEquals(name, layout.getValue(), binding.getClass());

            // Every view field holds the view whose id it is named after, so no slot is crossed.
            for (Field field : binding.getClass().getSuperclass().getDeclaredFields()) {
                // The view fields are declared on the binding's superclass; fields that are not
                // public or not of a View type are skipped.
                if (Modifier.isPublic(field.getModifiers()) && View.class.isAssignableFrom(field.getType())) {
                    View view = (View) field.get(binding);
                    assertNotNull(name + "." + field.getName(), view);
                    // For example, a field named timelineWebview must hold the view whose id is
                    // timeline_webview.
                    assertEquals(name, field.getName(), camelCase(context.getResources().getResourceEntryName(view.getId())));
                }
            }
        }
    }

    @Test
    public void timelineLayoutHoldsTheViewsTimelineFragmentCasts() {
        // Inflated plainly rather than through data binding, because only the view types matter
        // here.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_timeline, null, false);
        assertTrue(root.findViewById(R.id.timeline_webview) instanceof WebView);
        assertTrue(root.findViewById(R.id.timeline_advert_container) instanceof ViewGroup);
        View error = root.findViewById(R.id.timeline_error);
        assertTrue(error.findViewById(R.id.timeline_error_intro) instanceof TextView);
        assertTrue(error.findViewById(R.id.timeline_error_description) instanceof TextView);
        assertTrue(error.findViewById(R.id.timeline_error_retry) instanceof Button);
        // TimelineLoadingMaskHelper animates the boxes of the mask's first child.
        ViewGroup mask = root.findViewById(R.id.loading_indicator);
        // Passes only if the mask's first child is a ViewGroup holding at least one box; an empty
        // group fails the assertion and any other view type fails the cast.
        assertTrue(((ViewGroup) mask.getChildAt(0)).getChildCount() > 0);
    }

    @Test
    public void mapperRefusesARootWithAWrongOrMissingTag() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // A plain View is enough as the root, since both calls are expected to fail on its tag
        // alone.
        View view = new View(context);

        // The tag names fragment_webview while fragment_settings is requested, so the mapper must
        // throw IllegalArgumentException with a message naming both.
        view.setTag("layout/fragment_webview_0");
        try {
            mapper.getDataBinder(null, view, R.layout.fragment_settings);
            fail("wrong tag accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("The tag for fragment_settings is invalid. Received: layout/fragment_webview_0", e.getMessage());
        }

        // With no tag set, the mapper must throw a RuntimeException whose message is checked word
        // for word.
        view.setTag(null);
        try {
            mapper.getDataBinder(null, view, R.layout.fragment_settings);
            fail("missing tag accepted");
        } catch (RuntimeException e) {
            assertEquals("view must have a tag", e.getMessage());
        }
    }

    /**
     * Turns a snake_case id into lowerCamelCase: the first part is kept as it is and each later
     * part gets an upper-case first letter, so timeline_error_retry gives timelineErrorRetry.
     */
    private static String camelCase(String id) {
        StringBuilder name = new StringBuilder();
        for (String part : id.split("_")) {
            name.append(name.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return name.toString();
    }
}

/*
 * Turns an inflated view plus its layout resource id into the binding object for one of 22
 * layouts, and maps layout tags and binding variable ids back to identifiers. getDataBinder first
 * converts the resource id to a dense local number through INTERNAL_LAYOUT_ID_LOOKUP, then checks
 * the root view's tag against the single string that layout expects before constructing its
 * binding class. getLayoutId runs the reverse lookup from tag string to resource id,
 * convertBrIdToString maps variable ids to names, and collectDependencies names one further mapper
 * from the androidx base adapters package.
 */
package com.altero.pugpigbolt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.databinding.ActivityAddSectionPreferencesBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityAuthLogInBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityContentBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityCustomSettingsBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityImageGalleryBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityOnboardingBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySavedTimelineBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySettingsContentBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySubscribeBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentContentBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentPaywallBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentSettingsBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentWebviewBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsBannerBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsCellBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsSectionBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsTextresizeBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSubscribeOptionBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers run from 1 to 22 without gaps, one per layout; 0 stays unused because
   * SparseIntArray.get returns 0 for a missing key, which getDataBinder reads as "not one of these
   * layouts".
   */
  private static final int LAYOUT_ACTIVITYADDSECTIONPREFERENCES = 1;

  private static final int LAYOUT_ACTIVITYAUTHLOGIN = 2;

  private static final int LAYOUT_ACTIVITYCONTENT = 3;

  private static final int LAYOUT_ACTIVITYCUSTOMSETTINGS = 4;

  private static final int LAYOUT_ACTIVITYIMAGEGALLERY = 5;

  private static final int LAYOUT_ACTIVITYONBOARDING = 6;

  private static final int LAYOUT_ACTIVITYSAVEDTIMELINE = 7;

  private static final int LAYOUT_ACTIVITYSETTINGSCONTENT = 8;

  private static final int LAYOUT_ACTIVITYSUBSCRIBE = 9;

  private static final int LAYOUT_ACTIVITYTABCONTAINER = 10;

  private static final int LAYOUT_FRAGMENTCONTENT = 11;

  private static final int LAYOUT_FRAGMENTGALLERYIMAGE = 12;

  private static final int LAYOUT_FRAGMENTONBOARDING = 13;

  private static final int LAYOUT_FRAGMENTPAYWALL = 14;

  private static final int LAYOUT_FRAGMENTSETTINGS = 15;

  private static final int LAYOUT_FRAGMENTTIMELINEGROUP = 16;

  private static final int LAYOUT_FRAGMENTWEBVIEW = 17;

  private static final int LAYOUT_VIEWSETTINGSBANNER = 18;

  private static final int LAYOUT_VIEWSETTINGSCELL = 19;

  private static final int LAYOUT_VIEWSETTINGSSECTION = 20;

  private static final int LAYOUT_VIEWSETTINGSTEXTRESIZE = 21;

  private static final int LAYOUT_VIEWSUBSCRIBEOPTION = 22;

  /**
   * Keys are R.layout resource ids, values the local numbers above, and the capacity of 22 matches
   * the entries put below. A new layout needs a constant, an entry here, a case in getDataBinder
   * and a tag in InnerLayoutIdLookup, all kept in step.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Each resource id is paired with exactly one local number; a second put with the same
    // resource id would overwrite the first without notice.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_add_section_preferences, LAYOUT_ACTIVITYADDSECTIONPREFERENCES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_auth_log_in, LAYOUT_ACTIVITYAUTHLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_content, LAYOUT_ACTIVITYCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_custom_settings, LAYOUT_ACTIVITYCUSTOMSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_image_gallery, LAYOUT_ACTIVITYIMAGEGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_saved_timeline, LAYOUT_ACTIVITYSAVEDTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_settings_content, LAYOUT_ACTIVITYSETTINGSCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_subscribe, LAYOUT_ACTIVITYSUBSCRIBE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.activity_tabcontainer, LAYOUT_ACTIVITYTABCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.fragment_content, LAYOUT_FRAGMENTCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.fragment_gallery_image, LAYOUT_FRAGMENTGALLERYIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.fragment_onboarding, LAYOUT_FRAGMENTONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.fragment_paywall, LAYOUT_FRAGMENTPAYWALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.fragment_timelinegroup, LAYOUT_FRAGMENTTIMELINEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.fragment_webview, LAYOUT_FRAGMENTWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.view_settings_banner, LAYOUT_VIEWSETTINGSBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.view_settings_cell, LAYOUT_VIEWSETTINGSCELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.view_settings_section, LAYOUT_VIEWSETTINGSSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.view_settings_textresize, LAYOUT_VIEWSETTINGSTEXTRESIZE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.altero.pugpigbolt.R.layout.view_subscribe_option, LAYOUT_VIEWSUBSCRIBEOPTION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: for layoutId equal to R.layout.fragment_paywall the lookup yields 14, the switch
    // takes the LAYOUT_FRAGMENTPAYWALL case, and the binding is built only if the view's tag is
    // "layout/fragment_paywall_0".
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Any id missing from the table gives 0 and goes straight to the null return without touching
    // the view.
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, and a known layout whose root has no tag is a hard
      // error rather than a miss.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws, so for numbers 1 to 22 control never
      // falls out of the switch.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDSECTIONPREFERENCES: {
          // The literal sits on the left of equals, so a tag of any type can be compared; a tag of
          // another type or another layout's string fails and reaches the throw below.
          if("layout/activity_add_section_preferences_0".equals(tag)) {
            return new ActivityAddSectionPreferencesBindingImpl(component, view);
          }
          // The message carries the received tag, which shows when a view from one layout was
          // passed with another layout's id.
          throw new IllegalArgumentException("The tag for activity_add_section_preferences is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAUTHLOGIN: {
          if("layout/activity_auth_log_in_0".equals(tag)) {
            return new ActivityAuthLogInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auth_log_in is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONTENT: {
          if("layout/activity_content_0".equals(tag)) {
            return new ActivityContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCUSTOMSETTINGS: {
          if("layout/activity_custom_settings_0".equals(tag)) {
            return new ActivityCustomSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGEGALLERY: {
          if("layout/activity_image_gallery_0".equals(tag)) {
            return new ActivityImageGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDING: {
          if("layout/activity_onboarding_0".equals(tag)) {
            return new ActivityOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVEDTIMELINE: {
          if("layout/activity_saved_timeline_0".equals(tag)) {
            return new ActivitySavedTimelineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_saved_timeline is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSCONTENT: {
          if("layout/activity_settings_content_0".equals(tag)) {
            return new ActivitySettingsContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUBSCRIBE: {
          if("layout/activity_subscribe_0".equals(tag)) {
            return new ActivitySubscribeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscribe is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTABCONTAINER: {
          if("layout/activity_tabcontainer_0".equals(tag)) {
            return new ActivityTabcontainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tabcontainer is invalid. Received: " + tag);
        }
        // Fragment layouts follow the same tag rule as the activity layouts above; only the
        // literal and the binding class differ.
        case  LAYOUT_FRAGMENTCONTENT: {
          if("layout/fragment_content_0".equals(tag)) {
            return new FragmentContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGALLERYIMAGE: {
          if("layout/fragment_gallery_image_0".equals(tag)) {
            return new FragmentGalleryImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gallery_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDING: {
          if("layout/fragment_onboarding_0".equals(tag)) {
            return new FragmentOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYWALL: {
          if("layout/fragment_paywall_0".equals(tag)) {
            return new FragmentPaywallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_paywall is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGS: {
          if("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTIMELINEGROUP: {
          if("layout/fragment_timelinegroup_0".equals(tag)) {
            return new FragmentTimelinegroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_timelinegroup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBVIEW: {
          if("layout/fragment_webview_0".equals(tag)) {
            return new FragmentWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_webview is invalid. Received: " + tag);
        }
        // View layouts use the same rule again, with tags of the form "layout/view_..._0".
        case  LAYOUT_VIEWSETTINGSBANNER: {
          if("layout/view_settings_banner_0".equals(tag)) {
            return new ViewSettingsBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_settings_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSETTINGSCELL: {
          if("layout/view_settings_cell_0".equals(tag)) {
            return new ViewSettingsCellBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_settings_cell is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSETTINGSSECTION: {
          if("layout/view_settings_section_0".equals(tag)) {
            return new ViewSettingsSectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_settings_section is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSETTINGSTEXTRESIZE: {
          if("layout/view_settings_textresize_0".equals(tag)) {
            return new ViewSettingsTextresizeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_settings_textresize is invalid. Received: " + tag);
        }
        // Last case, local number 22, matching the last entry of INTERNAL_LAYOUT_ID_LOOKUP.
        case  LAYOUT_VIEWSUBSCRIBEOPTION: {
          if("layout/view_subscribe_option_0".equals(tag)) {
            return new ViewSubscribeOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_subscribe_option is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids the table does not hold; null here means this mapper does not handle
    // the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns before the id lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout still needs a tag on views[0] and then returns
      // null just like an unknown one.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 before the map lookup; 0 is also the result for any tag not listed in
    // InnerLayoutIdLookup.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/fragment_webview_0" returns R.layout.fragment_webview, the same pair
    // getDataBinder's LAYOUT_FRAGMENTWEBVIEW case checks; the null test keeps the unboxing from
    // failing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so only ids 0 and 1 yield a name.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds one mapper, created anew on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Nested holder classes are initialised on first use of sKeys, so these tables are built only
     * when a name or tag lookup is first made, not when the outer class loads.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "theme");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag literals getDataBinder compares against, each mapped to its R.layout
     * id; a tag edited in one place but not the other makes getLayoutId and getDataBinder
     * disagree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      // Every key follows the pattern "layout/<layout name>_0", e.g.
      // activity_add_section_preferences becomes "layout/activity_add_section_preferences_0".
      sKeys.put("layout/activity_add_section_preferences_0", com.altero.pugpigbolt.R.layout.activity_add_section_preferences);
      sKeys.put("layout/activity_auth_log_in_0", com.altero.pugpigbolt.R.layout.activity_auth_log_in);
      sKeys.put("layout/activity_content_0", com.altero.pugpigbolt.R.layout.activity_content);
      sKeys.put("layout/activity_custom_settings_0", com.altero.pugpigbolt.R.layout.activity_custom_settings);
      sKeys.put("layout/activity_image_gallery_0", com.altero.pugpigbolt.R.layout.activity_image_gallery);
      sKeys.put("layout/activity_onboarding_0", com.altero.pugpigbolt.R.layout.activity_onboarding);
      sKeys.put("layout/activity_saved_timeline_0", com.altero.pugpigbolt.R.layout.activity_saved_timeline);
      sKeys.put("layout/activity_settings_content_0", com.altero.pugpigbolt.R.layout.activity_settings_content);
      sKeys.put("layout/activity_subscribe_0", com.altero.pugpigbolt.R.layout.activity_subscribe);
      sKeys.put("layout/activity_tabcontainer_0", com.altero.pugpigbolt.R.layout.activity_tabcontainer);
      sKeys.put("layout/fragment_content_0", com.altero.pugpigbolt.R.layout.fragment_content);
      sKeys.put("layout/fragment_gallery_image_0", com.altero.pugpigbolt.R.layout.fragment_gallery_image);
      sKeys.put("layout/fragment_onboarding_0", com.altero.pugpigbolt.R.layout.fragment_onboarding);
      sKeys.put("layout/fragment_paywall_0", com.altero.pugpigbolt.R.layout.fragment_paywall);
      sKeys.put("layout/fragment_settings_0", com.altero.pugpigbolt.R.layout.fragment_settings);
      sKeys.put("layout/fragment_timelinegroup_0", com.altero.pugpigbolt.R.layout.fragment_timelinegroup);
      sKeys.put("layout/fragment_webview_0", com.altero.pugpigbolt.R.layout.fragment_webview);
      sKeys.put("layout/view_settings_banner_0", com.altero.pugpigbolt.R.layout.view_settings_banner);
      sKeys.put("layout/view_settings_cell_0", com.altero.pugpigbolt.R.layout.view_settings_cell);
      sKeys.put("layout/view_settings_section_0", com.altero.pugpigbolt.R.layout.view_settings_section);
      sKeys.put("layout/view_settings_textresize_0", com.altero.pugpigbolt.R.layout.view_settings_textresize);
      sKeys.put("layout/view_subscribe_option_0", com.altero.pugpigbolt.R.layout.view_subscribe_option);
    }
  }
}

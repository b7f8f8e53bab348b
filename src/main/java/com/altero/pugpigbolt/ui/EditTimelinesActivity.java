/*
 * Lets the user reorder the feeds of each authorised timeline group and turn them on or off, with
 * one reorderable list for each group that has more than one feed. onCreate reads the stored id
 * order and enabled flags from UserDefaults, under a preference prefix plus the group name. When
 * nothing is stored, it uses the feed order with every feed enabled. onStop writes each adapter's
 * current ids and flags back as "Y"/"N" strings, then has the app recreate its timelines.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityAddSectionPreferencesBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.ui.adapter.RecyclerSelectableOrderableListAdapter;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class EditTimelinesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_section_preferences);

        binding.setTheme(App.getTheme());
        // tint the back navigation icon
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

        setSupportActionBar(binding.toolbar);
        final ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setTitle(BoltTheme.styledStringWithFont(StringUtils.getLocalisableString(R.string.screen_title_edit_timelines), App.getTheme().getSaved_toolbar_titleFont()));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        timelineGroupNames = App.getAuthorisedTimelineGroupNames();
        // With no authorised groups there is nothing to edit, so the screen closes at once.
        if (timelineGroupNames == null || timelineGroupNames.isEmpty()) {
            // if there are no groups then show nothing
            finish();
        } else {
            for (final String timelineGroupName : timelineGroupNames) {
                final ArrayList<FeedReference> feedReferences = App.getAuthorisedFeeds(timelineGroupName);
                FeedReference.updateSettingsFeedOrder(feedReferences, timelineGroupName);

                // A group with a single feed gets no list, since there is nothing to order, and so
                // onStop saves nothing for it.
                if (feedReferences.size() > 1) {
                    // onStop saves every adapter through this same field.
                    defaults = new UserDefaults();

                    ArrayList<String> ids = defaults.stringsForKey(getString(R.string.preference_key_feeds_ids) + timelineGroupName);
                    // With no stored order, the current feed order is used.
                    if (ids == null) {
                        ids = new ArrayList<>();
                        for (final FeedReference feedReference : feedReferences) {
                            ids.add(feedReference.identifier);
                        }
                    }

                    ArrayList<String> checked = defaults.stringsForKey(getString(R.string.preference_key_feeds_enabled) + timelineGroupName);
                    // With no stored flags, each id is enabled; for example, three ids give Y, Y,
                    // Y.
                    if (checked == null) {
                        checked = new ArrayList<>();
                        for (int i = 0; i < ids.size(); i++) {
                            checked.add("Y");
                        }
                    }

                    final ArrayList<Boolean> checkedBooleans = new ArrayList<>();
                    for (final String s : checked) {
                        // Any value other than exactly "Y", including null, counts as disabled.
                        checkedBooleans.add("Y".equals(s));
                    }

                    final ArrayList<String> titles = new ArrayList<>(feedReferences.size());

                    // Titles follow the stored id order, not the feed order, so each title lines
                    // up with its id. An id missing from the authorised feeds still gets a row
                    // titled "????", so titles and ids keep the same length.
                    for (final String id : ids) {
                        boolean found = false;
                        for (final FeedReference f : feedReferences) {
                            if (id.equals(f.identifier)) {
                                titles.add(f.title);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            titles.add("????");
                        }
                    }

                    // The header gets 16 dp of padding on the sides and top and 8 dp at the
                    // bottom.
                    final int sides = Display.dpToPixel(16);
                    final int bottom = Display.dpToPixel(8);

                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, Display.dpToPixel(16), 0, 0);
                    final TextView textView = new TextView(getApplicationContext());
                    // The header text is looked up by the resource name "menu_" plus the group
                    // name.
                    textView.setText(StringUtils.getNamedLocalisableString("menu_" + timelineGroupName));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setTypeface(App.getTheme().getSettings_list_sectionHeader_font());
                    textView.setTextColor(App.getTheme().getSettings_list_sectionHeader_font_colour());
                    textView.setPadding(sides, sides, sides, bottom);
                    textView.setLayoutParams(layoutParams);

                    final RecyclerView recyclerView = new RecyclerView(this);

                    recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    // Fixed size lets RecyclerView skip relayout when only its items change.
                    recyclerView.setHasFixedSize(true);

                    // specify an adapter
                    final RecyclerSelectableOrderableListAdapter adapter = new RecyclerSelectableOrderableListAdapter(this, recyclerView, timelineGroupName, titles, ids, checkedBooleans,
                            App.getTheme().getSettings_list_row_font(),
                            App.getTheme().getSettings_list_row_font_colour(),
                            App.getTheme().getSettings_list_row_backgroundColour());
                    recyclerView.setAdapter(adapter);

                    // use a linear layout manager
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));

                    // Adapters are kept so onStop can save their edited order and flags.
                    adapters.add(adapter);

                    // Each group adds a header and then its list, in group order.
                    binding.editTimelinesContainer.addView(textView);
                    binding.editTimelinesContainer.addView(recyclerView);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to analytics under "/Settings/EditTimelines" on every resume.
        App.getAnalytics().setScreen(this, "/Settings/EditTimelines", null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Settings may have changed
        for (final RecyclerSelectableOrderableListAdapter adapter : adapters) {
            // Reads the adapter's values and itemsChecked after the user's edits. They are saved
            // under the same preference prefixes, now combined with adapter.tag.
            final List<String> ids = adapter.values;
            final List<Boolean> checkedBooleans = adapter.itemsChecked;
            final ArrayList<String> checkedStrings = new ArrayList<>();
            for (final Boolean b : checkedBooleans) {
                checkedStrings.add(b ? "Y" : "N");
            }
            defaults.setObject(ids, getString(R.string.preference_key_feeds_ids) + adapter.tag);
            defaults.setObject(checkedStrings, getString(R.string.preference_key_feeds_enabled) + adapter.tag);
            // Stored values are synchronized after each adapter's write.
            defaults.synchronize();
        }

        // Runs after all groups are saved, so the recreated timelines use the new order and flags.
        App.recreateTimelines();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* PRIVATE PROPERTIES ************************/

    private ActivityAddSectionPreferencesBinding binding = null;
    /**
     * Group names as returned by App when the screen was created.
     */
    private ArrayList<String> timelineGroupNames;

    private UserDefaults defaults = null;
    /**
     * One adapter for each group that shows a list, in display order.
     */
    private ArrayList<RecyclerSelectableOrderableListAdapter> adapters = new ArrayList<>();
}

/*
 * Displays one story, or a page reached by a link, in a swipeable pager with a toolbar whose save,
 * unsave and share actions act on the current story. Callers launch it through start, which puts
 * the story JSON and source screen in the intent. onCreate builds the views, then sets up at once
 * or waits for the app-ready broadcast. setupWhenAppIsReady reads JSON, source screen and deep
 * link from saved state or the intent. presentStory uses updateTimeline to choose a
 * timeline-backed pager or a single-URL pager, and setStory rebuilds the menu once
 * onCreateOptionsMenu has stored it. showToolbar collapses or expands the toolbar by changing its
 * layout height.
 */
package com.altero.pugpigbolt.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityContentBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.ui.adapter.ArticleContentPagerAdapter;
import com.altero.pugpigbolt.ui.adapter.ContentPagerAdapter;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;

public class ContentActivity extends GooglePlayServicesUpdateBaseActivity {
	/**
	 * start never sets DEEP_LINK, so an activity launched this way shows the JSON story, or
	 * finishes if json is null and the intent has no DEEP_LINK extra.
	 */
	public static void start(final Activity activityFrom, final String sourceScreen, final String json) {
		final Intent intent = new Intent(activityFrom, ContentActivity.class);
		intent.putExtra(JSON, json);
		intent.putExtra(SOURCE_SCREEN, sourceScreen);
		activityFrom.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_content);
		binding.setTheme(App.getTheme());
		setSupportActionBar(binding.toolbar);
		clearFragments();

		// Setup reads App state such as the saved timeline, so it runs now only if the app is
		// ready. Otherwise it waits for the AppIsReady broadcast, and the anonymous class captures
		// the same savedInstanceState.
		if (App.isReady()) {
			setupWhenAppIsReady(savedInstanceState);
		} else {
			// We need the app to be ready; listen to its being ready.
			final HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actionRunnables = new HashMap<>();
			actionRunnables.put(
					AppBroadcastReceiver.Action.AppIsReady,
					new IRunnableWith<Bundle>() {
						@Override
						public void run(final Bundle data) {
							setupWhenAppIsReady(savedInstanceState);
						}
					}
			);
			// The receiver is kept so onDestroy can unregister it. When the app was already ready
			// this field stays null and onDestroy skips it.
			localBroadcastReceiver = AppBroadcastReceiver.register(this, actionRunnables);
		}

		// Set default title in toolbar
		//noinspection ConstantConditions
		getSupportActionBar().setTitle("");
		// Enable ActionBar app icon to behave as action to go back
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// tint the navigation icon with the toolbar colour
		binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getContent_toolbar_tintColour()));

        // Check for custom logo
        final Drawable logo = App.getTheme().getContent_toolbarImage();
        if (logo != null) {
            ActionBarHelper.setLogoForActionBar(this, getSupportActionBar(), logo);
        }
	}

	/**
	 * Saved state takes priority over intent extras, so a recreated activity shows the same
	 * content. When the intent has no extras, sourceScreen becomes the empty string.
	 */
	private void setupWhenAppIsReady(final Bundle savedInstanceState) {
		shareHelper = new ShareStory();
		savedTimeline = App.getSavedTimeline();

		// materialise the fragments with the data from the intent
		if (savedInstanceState == null) {
			final Bundle extras = getIntent().getExtras();
			if (extras == null) {
				json = null;
				sourceScreen = "";
				deepLink = null;
			} else {
				json = extras.getString(JSON);
				sourceScreen = extras.getString(SOURCE_SCREEN);
				deepLink = extras.getString(DEEP_LINK);
			}
		} else {
			App.getLog().i("Restoring instance state: %s", savedInstanceState);
			json = savedInstanceState.getString(JSON);
			sourceScreen = savedInstanceState.getString(SOURCE_SCREEN);
			deepLink = savedInstanceState.getString(DEEP_LINK);
		}

		// JSON wins over a deep link when both are present. A deep link that cannot be resolved to
		// a Story is still shown as a plain link.
		if (json != null) {
			// case 1: a story (JSON) has been provided
			presentStory(new Story(json));
		} else if (!TextUtils.isEmpty(deepLink)) {
			// case 2: a deep link has been provided
			Story.retrieveStoryByUrl(deepLink, new IRunnableWith<Story>() {
				@Override
				public void run(final Story story) {
					// Presentation is posted to the UI thread because presentStory changes the
					// pager and the menu; the thread the lookup calls back on is not relied on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (story != null) {
								presentStory(story);
							} else {
								presentStory(deepLink);
							}
						}
					});
				}
			});
		} else {
			// case 3: nothing could be retrieved
			App.getLog().d("Loaded story with no target");
			// do finish, as there's nothing to display.
			finish();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The toolbar's up arrow behaves exactly like the back button.
		onBackPressed();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The menu is stored so later setStory calls can rebuild it; until this runs,
		// updateMenuItems does nothing.
		this.menu = menu;
		updateMenuItems();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		// Saving or unsaving changes whether menu_save or menu_saved is shown, so the menu is
		// rebuilt after each change.
		if (id == R.id.menu_save) {
			savedTimeline.add(story);
			updateMenuItems();
			return true;
		} else if (id == R.id.menu_saved) {
			savedTimeline.remove(story);
			updateMenuItems();
			return true;
		} else if (id == R.id.menu_share) {
			shareHelper.shareItem(story);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		App.getLog().d("Content activity: onDestroy");
		if (localBroadcastReceiver != null) {
			localBroadcastReceiver.unregister();
		}

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Only the three inputs are stored, not the Story itself, so restoring re-parses the JSON
		// or looks up the deep link again.
		outState.putString(JSON, json);
		outState.putString(SOURCE_SCREEN, sourceScreen);
		outState.putString(DEEP_LINK, deepLink);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows only the given link. With the story set to null, updateMenuItems does nothing, so the
	 * menu is not rebuilt.
	 */
	private void presentStory(final String link) {
		setStory(null);
		updateTimeline();
		binding.viewpager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager(), sourceScreen, link));
	}

	/**
	 * setStory must run before updateTimeline, because updateTimeline reads the story field to
	 * find a timeline. With a timeline, the pager shows all of its articles and jumps to this
	 * story's index; without one, it shows only the story's absolute URL.
	 */
	private void presentStory(final Story story) {
		setStory(story);
		updateTimeline();
		if (timeline != null) {
			final ArticleContentPagerAdapter adapter = new ArticleContentPagerAdapter(getSupportFragmentManager(), sourceScreen, timeline);
			binding.viewpager.setAdapter(adapter);
			binding.viewpager.setCurrentItem(adapter.getArticleIndexOf(story));
		} else {
			binding.viewpager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager(), sourceScreen, story.getAbsoluteUrl()));
		}
	}

	/**
	 * Each call rebuilds the menu for the given story.
	 */
	public void setStory(final Story story) {
		if (this.story != story)
			this.story = story;
		updateMenuItems();
	}

	/**
	 * Coming from "/SavedTimeline" takes precedence, so the pager pages through saved stories.
	 * Otherwise the timeline is looked up by story. With no story it stays null, and presentStory
	 * then falls back to a single page.
	 */
	public void updateTimeline() {
		timeline = null;
		if (sourceScreen.equals("/SavedTimeline")) {
			timeline = savedTimeline;
		} else if (story != null) {
			timeline = App.getTimelineByStory(story);
		}
	}

	/**
	 * targetToolbarVisibility records the requested end state, so a call with the same value
	 * returns early, even mid-animation. The height is measured on the first call that passes this
	 * check while the toolbar is still at full height. A running animator is cancelled so only one
	 * writes the height. Example: hiding with animation on a 56 px toolbar moves the height from
	 * 56 to 0 over 200 ms.
	 */
	public void showToolbar(final boolean show, final boolean animated) {
		if (show == targetToolbarVisibility) {
			return;
		}

		if (getSupportActionBar() != null && binding.toolbar != null) {
			if (toolbarHeight < 0) {
				toolbarHeight = binding.toolbar.getHeight();
			}

			targetToolbarVisibility = show;

			final int collapsedHeight = 0;

			if (toolbarHeightAnimator != null) {
				toolbarHeightAnimator.cancel();
				toolbarHeightAnimator = null;
			}

			if (animated) {
				toolbarHeightAnimator = show ?
						ValueAnimator.ofInt(collapsedHeight, toolbarHeight) :
						ValueAnimator.ofInt(toolbarHeight, collapsedHeight);

				toolbarHeightAnimator.addUpdateListener(
						new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(final ValueAnimator animation) {
								binding.toolbar.getLayoutParams().height = (int) animation.getAnimatedValue();
								binding.toolbar.requestLayout();
							}
						}
				);

				toolbarHeightAnimator.addListener(
						new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(final Animator animation) {
								super.onAnimationEnd(animation);
								// Dropping the reference marks that no animation is running.
								toolbarHeightAnimator = null;
							}
						}
				);
				toolbarHeightAnimator.setDuration(200);
				toolbarHeightAnimator.start();
			} else {
				// Without animation the height jumps straight to the final value.
				binding.toolbar.getLayoutParams().height = show ? toolbarHeight : collapsedHeight;
				binding.toolbar.requestLayout();
			}
		}
	}

	/**
	 * The menu is cleared and rebuilt each time, so save and unsave never show together. Nothing
	 * happens until both a story and the menu exist. Locked stories are left with an empty menu.
	 */
	private void updateMenuItems() {
		if (story != null) {
			if (menu != null) {
				menu.clear();

				// don't bother setting up menu items for locked stories.
				if (!story.isLocked()) {
					// tint the menu icons with the toolbar colour
					final BoltTheme theme = App.getTheme();
					final int tintColour = theme.getContent_toolbar_tintColour();

					final SavedTimeline savedTimeline = App.getSavedTimeline();
					// Whether a story is saved is checked by its id against the app's saved
					// timeline. onOptionsItemSelected maps menu_saved to remove and menu_save to
					// add.
					if (savedTimeline.isSaved(story.getXId())) {
						MenuUtils.addMenuItem(
								menu, R.id.menu_saved,
								StringUtils.getLocalisableString(R.string.menu_content_unsave),
								theme.getTintedDrawable(theme.getContent_unsave_iconImage(), tintColour)
						);
					} else {
						MenuUtils.addMenuItem(
								menu, R.id.menu_save,
								StringUtils.getLocalisableString(R.string.menu_content_save),
								theme.getTintedDrawable(theme.getContent_save_iconImage(), tintColour)
						);
					}

					// The share item appears only for shareable stories.
					if (story.isShareable()) {
						MenuUtils.addMenuItem(
								menu,
								R.id.menu_share,
								StringUtils.getLocalisableString(R.string.menu_content_share),
								theme.getTintedDrawable(theme.getContent_share_iconImage(), tintColour)
						);
					}
				}
			}
		}
	}


	/* PROPERTIES ************************/

	public static final String DEEP_LINK = "DEEP_LINK";
	public static final String JSON = "JSON";
	public static final String SOURCE_SCREEN = "SOURCE_SCREEN";

	/**
	 * Holds the animator while an animation runs; null otherwise.
	 */
	private ValueAnimator toolbarHeightAnimator;

	private SavedTimeline savedTimeline = null;
	private ActivityContentBinding binding = null;
	private AppBroadcastReceiver localBroadcastReceiver;

	private ShareStory shareHelper = null;

	private Story story = null;
	private Timeline timeline = null;
	private String json = null;
	private String sourceScreen = null;
	private String deepLink = null;

	private Menu menu = null;

	/**
	 * Starts true because the toolbar is shown at first. A toolbarHeight of -1 means it has not
	 * been measured yet.
	 */
	private boolean targetToolbarVisibility = true;
	private int toolbarHeight = -1;
}

/*
 * Opens a full-screen, swipeable gallery of article images, fed by JSON that describes one or more
 * images. The static start method checks that the JSON is a non-empty array before it launches
 * this activity, and it passes the raw string as an intent extra. enableImageViewingForWebView
 * injects script into a page so that tapping or pinching a figure builds that JSON and hands it to
 * the page's bridge object. Once the app is ready, onCreate builds one pager page per image. It
 * opens on the entry flagged as default.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityImageGalleryBinding;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;
import com.altero.pugpigbolt.ui.adapter.ImageGalleryAdapter;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryActivity extends GooglePlayServicesUpdateBaseActivity implements ImageGalleryActions {
    /**
     * Intent extra key for the unparsed JSON array string; start writes it and setupWhenAppIsReady
     * reads it.
     */
    private static final String BUNDLE_PARAM_JSON = "IMAGE_GALLERY_JSON";

    private ActivityImageGalleryBinding binding = null;

    /**
     * Set only when onCreate has to wait for the app-ready broadcast; onDestroy unregisters it and
     * clears it.
     */
    private AppBroadcastReceiver localBroadcastReceiver;

    public static void start(Activity from, String json) {
        // An empty array opens nothing, so the gallery is never shown with zero pages.
        JSONArray images = JSONUtils.parseArray(json);
        if (images.length() != 0) {
            Intent intent = new Intent(from, ImageGalleryActivity.class);
            intent.putExtra(BUNDLE_PARAM_JSON, json);
            from.startActivity(intent);
        }
    }

    public static void enableImageViewingForWebView(WebView webView)
    {
        // The script gives any figure containing an img an id if it lacks one (index-based, e.g.
        // the fourth figure becomes pugpigFigure3). Figures with a data-image-nozoom attribute get
        // no listeners. openImage collects every figure that shares the clicked figure's
        // data-image-group, or just the clicked one when the group is absent or empty. It marks
        // the clicked figure isDefault and escapes double quotes in each value so the hand-built
        // string stays valid JSON for the bridge. A pinch only counts once the gesture scale
        // exceeds 1.2.
        webView.evaluateJavascript("(function() {\n" +
                "  function openImage(figId) {\n" +
                "    var clickedFigure = document.getElementById(figId);\n" +
                "    if (clickedFigure) {\n" +
                "      var figInfo = '[ ';\n" +
                "      var figures = [clickedFigure];\n" +
                "      var groupId = clickedFigure.getAttribute('data-image-group');\n" +
                "      if (groupId != null && groupId.length != 0) {\n" +
                "        figures = document.querySelectorAll('figure[data-image-group=\\'' + groupId + '\\']');\n" +
                "      }\n" +
                "      for (var i = 0; i < figures.length; i++) {\n" +
                "        var f = figures[i];\n" +
                "        if (i != 0) {\n" +
                "          figInfo += ',';\n" +
                "        }\n" +
                "        figInfo += '{ ';\n" +
                "        if (figId === f.id) {" +
                "          figInfo += '\"isDefault\" : true, ';\n" +
                "        }" +
                "        figInfo += '\"imageId\" : \"' + (f.id ? f.id : '').replace(/\\\"/gi, '\\\\\\\"') + '\", ';\n" +
                "        var ie = f.getElementsByTagName('img');\n" +
                "        figInfo += '\"imageUrl\" : \"' + (ie.length ? ie[0].src : '').replace(/\\\"/gi, '\\\\\\\"') + '\", '\n" +
                "        var ce = f.getElementsByTagName('figcaption');\n" +
                "        figInfo += '\"caption\" : \"' + (ce.length ? ce[0].textContent : '').replace(/\\\"/gi, '\\\\\\\"') + '\", '\n" +
                "        var re = f.getElementsByClassName('copyright');\n" +
                "        figInfo += '\"copyright\" : \"' + (re.length ? re[0].textContent : '').replace(/\\\"/gi, '\\\\\\\"') + '\"'\n" +
                "        figInfo += '} ';\n" +
                "      }\n" +
                "      figInfo += ']';\n" +
                "      pugpigBridgeService.openImageGallery(figInfo);\n" +
                "    }\n" +
                "  }\n" +
                "  var figs = document.querySelectorAll('figure');\n" +
                "  for (var i = 0; i < figs.length; i++) {\n" +
                "    var fig = figs[i];\n" +
                "    var figImages = fig.getElementsByTagName('img');\n" +
                "    if (figImages.length) {\n" +
                "      var figId = fig.id;\n" +
                "      if (figId == '') {\n" +
                "        figId = 'pugpigFigure' + i;\n" +
                "        fig.setAttribute('id', figId);\n" +
                "      }\n" +
                "      if (fig.getAttribute('data-image-nozoom') == null) {\n" +
                "        fig.addEventListener('gesturechange', function(e) {\n" +
                "          e.preventDefault();\n" +
                "          if (e.scale > 1.2) openImage(this.id);\n" +
                "        }, true);\n" +
                "        fig.addEventListener('click', function(e) {\n" +
                "          e.preventDefault();\n" +
                "          openImage(this.id)\n" +
                "        }, true);\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}())", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_image_gallery);
        binding.setTheme(App.getTheme());

        // Clears fragments before the pager gets a new adapter.
        clearFragments();

        // Setup needs the app to be ready. If it isn't, setup is deferred to the AppIsReady
        // broadcast, and the closure keeps the original savedInstanceState.
        if (App.isReady()) {
            setupWhenAppIsReady(savedInstanceState);
        } else {
            HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> receivers = new HashMap<>();
            receivers.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>() {
                @Override
                public void run(Bundle parameters) {
                    setupWhenAppIsReady(savedInstanceState);
                }
            });
            localBroadcastReceiver = AppBroadcastReceiver.register(this, receivers);
        }
    }

    @Override
    protected void onDestroy() {
        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
            localBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Turns each JSON object into a GalleryImage in array order and picks the start page. With no
     * extras or no JSON, the list stays empty and the start page stays 0.
     */
    private void setupWhenAppIsReady(Bundle savedInstanceState) {
        List<ImageGalleryAdapter.GalleryImage> images = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        int defaultItem = 0;
        if (extras != null) {
            String json = extras.getString(BUNDLE_PARAM_JSON);
            if (json != null) {
                JSONArray jsonArray = JSONUtils.parseArray(json);
                // -1 means no default has been found yet; only the first entry flagged isDefault
                // is kept. For example, [a, b(isDefault), c(isDefault)] starts on index 1.
                defaultItem = -1;
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonImage = (JSONObject)jsonArray.opt(i);
                    if (defaultItem == -1 && jsonImage.optBoolean("isDefault")) defaultItem = i;
                    ImageGalleryAdapter.GalleryImage image = new ImageGalleryAdapter.GalleryImage(jsonImage.optString("imageUrl"),
                            jsonImage.optString("caption"), jsonImage.optString("copyright"));
                    images.add(image);
                }
            }
        }

        binding.imagepager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager(), images));
        // If no entry was flagged, the gallery falls back to the first image.
        binding.imagepager.setCurrentItem(defaultItem != -1 ? defaultItem : 0);
    }

    @Override
    public void setScrollingEnabled(boolean scrollingEnabled) {
        binding.imagepager.setScrollingEnabled(scrollingEnabled);
    }
}

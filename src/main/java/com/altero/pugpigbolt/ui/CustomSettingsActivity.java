/*
 * Settings screen with a configuration-mode switch and a cache-clearing button, both applied
 * directly to the app's global state. The switch is set from App before its listener is attached,
 * so the initial setChecked does not write back. The cache-size label refreshes on every resume
 * and after each clear.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityCustomSettingsBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.StringUtils;

public class CustomSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_custom_settings);
        binding.setTheme(App.getTheme());

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(BoltTheme.styledStringWithFont(StringUtils.getLocalisableString(R.string.custom_settings_title), App.getTheme().getSaved_toolbar_titleFont()));
        }
        binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

        binding.configurationMode.setChecked(App.isConfigurationModeActive());
        binding.configurationMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                App.setConfigurationModeActive(isChecked);
            }
        });

        binding.clearCache.setText(StringUtils.getLocalisableString(R.string.custom_settings_clear_cache));
        binding.clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is cleared before the label updates, so the label shows the size after
                // clearing.
                App.getDownloader().clearCache();

                setCacheSizeTextView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setCacheSizeTextView();
    }

    private void setCacheSizeTextView() {
        // The size is shown in whole mebibytes. Integer division by 1048576 truncates, so
        // 3,500,000 bytes shows as 3.
        binding.cacheSize.setText(StringUtils.getLocalisableString(R.string.custom_settings_cache_size_message, App.getDownloader().getCacheSize() / (1024L * 1024L)));
    }

	private ActivityCustomSettingsBinding binding = null;
}

package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.core.os.LocaleListCompat;

import com.altero.pugpig.util.XMLDOMParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.io.TextStoreAssets;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A bundle is the collection of configuration and resources for the app.
 * Version 0 refers to the bundle in the APK's assets folder; other versions live in local storage.
 */
public class BoltBundle {
    public static BoltBundle activeBundle;

    public String localeTag;
    public int version;

    /**
     * Creates a bundle for the given version and picks its locale
     */
    public BoltBundle(int version) {
        this.version = version;
        // The tag is fixed at construction, so every later path lookup uses this locale container
        // until a new bundle is created.
        localeTag = pickLocaleTag( getSupportedLocaleTagsForBundle() );
    }

    /**
     * Validates a bundle so that we can be sure it can be used successfully
     */
    public boolean validate() {
        Map<String,String> strings = loadLocalizedStringBundle();
        // A bundle is rejected unless strings.xml parses to at least one entry and includes
        // "app_name".
        if( strings == null || strings.isEmpty() || !strings.containsKey( "app_name" )) {
            App.getLog().d( "Bundle %d validation failed: malformed string bundle", version);
            return false;
        }
        try {
            // Constructing the config and theme is the check itself: any exception rejects the
            // bundle, and the objects are discarded.
            new BoltConfig(this);
        }
        catch( Exception e ) {
            App.getLog().d( "Bundle %d validation failed: malformed configuration - %s", version, e);
            return false;
        }
        try {
            new BoltTheme(this);
        }
        catch( Exception e ) {
            App.getLog().d( "Bundle %d validation failed: malformed theme - %s", version, e);
            return false;
        }
        return true;
    }

    //--- Locale and language

    public final Map<String,String> loadLocalizedStringBundle()
    {
        String strings_xml = getFileAsString( "strings.xml" );
        return loadLocalizedStringsFromFile( strings_xml );
    }

    /**
     * Reads the specified file and returns a string of its contents. The file may be a path with or without a locale container.
     * Handles bundles in both assets and local storage, depending on the value of `version`.
     * @param path Path to the file to load
     */
    public String getFileAsString( String path )
    {
        // A non-zero version looks in local storage first and falls back to the APK assets when
        // the file is in neither the locale folder nor the bundle root.
        if( version != 0 ) {
            String file_path = resolveBundlePath( path );
            if( file_path != null )
                return new TextStore( new File( file_path )).read();
        }

        // A missing asset resolves to an empty path here.
        return new TextStoreAssets( App.getContext(), resolveAssetBundlePath( path )).read();
    }

    /**
     * Creates a Typeface from the given path
     * @param path Path to the file to load
     */
    public Typeface createTypeface( String path )
    {
        if( version == 0 ) {
            String asset_path = resolveAssetBundlePath(path);
            return !TextUtils.isEmpty(asset_path) ? Typeface.createFromAsset(App.getContext().getAssets(), asset_path) : null;
        }
        else {
            String file_path = resolveBundlePath( path );
            return !TextUtils.isEmpty(file_path) ? Typeface.createFromFile(file_path) : null;
        }
    }

    /**
     * Loads the specified image file and returns it as a decoded and scaled bitmap.
     * Handles bundles in both assets and local storage, depending on the value of `version`.
     * @param path Path to the file to load
     */
    public BitmapDrawable getImageDrawable( String path )
    {
        try {
            InputStream is = null;
            Context context = App.getContext();
            if( version == 0 ) {
                final String local_path = resolveAssetBundlePath(path);
                is = context.getAssets().open(local_path);
            }
            else {
                final String local_path = resolveBundlePath(path);
                if (!TextUtils.isEmpty(local_path)) {
                    is = new BufferedInputStream(new FileInputStream(local_path));
                }
            }

            if( is != null ) {
                // Images are scaled against the screen size in pixels.
                final int width = context.getResources().getDisplayMetrics().widthPixels;
                final int height = context.getResources().getDisplayMetrics().heightPixels;
                return new BitmapDrawable(context.getResources(), BitmapUtils.loadScaledBitmap(is, width, height));
            }
        }
        catch( java.io.IOException e ) {
            App.getLog().i("image load error: %s, %s", path, e.getLocalizedMessage() );
        }
        // Reached both after an IOException and when no stream was opened.
        App.getLog().i("image load error: %s (not in package)", path );
        return null;
    }

    /**
     * @param path Path to the file to load
     * @return A URL for the specified file that is suitable for use in a webview.
     */
    public String getWebViewUrl( String path )
    {
        if( version == 0 ) {
            String local_path = resolveAssetBundlePath(path);
            return !TextUtils.isEmpty(local_path) ? "file:///android_asset/" + local_path : null;
        } else {
            String local_path = resolveBundlePath(path);
            return local_path != null ? "file://" + local_path : null;
        }
    }

    /**
     * Resolves the named localisable string for the given path against the location of the
     * current bundle's strings file and returns a URL suitable for use in a webview.
     * Absolute http(s) URLs are returned unchanged.
     * @param path Path to the file to load
     */
    public String getNamedLocalisableUrl( String path )
    {
        String template = StringUtils.getNamedLocalisableString( path );

        String local_path;
        String url;
        if( version == 0 ) {
            local_path = resolveAssetBundlePath( "strings.xml" );
            url = "file:///android_asset/";
        }
        else {
            local_path = resolveBundlePath( "strings.xml" );
            url = "file://";
        }

        if( local_path != null ) {
            URI uri = URI.create( local_path );
            uri = uri.resolve( template );

            String resolved_uri = uri.toString();
            // An absolute http(s) template survives resolve unchanged and gets no file prefix.
            if (!resolved_uri.startsWith("https://") && !resolved_uri.startsWith("http://")) {
                resolved_uri = url + resolved_uri;
            }
            return resolved_uri;
        }
        return "";
    }

    //--- Internals

    /**
     * Resolves a path to a file in local storage, taking into account locale-based containers.
     * Both a subfolder container and bundle root are checked
     * @param path Path to the file to resolve
     */
    private String resolveBundlePath( String path )
    {
        // The locale container wins over the root, e.g.
        // "<files>/bundles/3/bundle/en-gb/strings.xml" before
        // "<files>/bundles/3/bundle/strings.xml".
        String localePath = getLocalBundlePathForVersion( version ) +  localeTag + "/" + path;
        if (FileUtils.fileExistsAtPath(localePath)) {
            return localePath;
        }

        String rootPath = getLocalBundlePathForVersion( version ) +  path;
        return FileUtils.fileExistsAtPath(rootPath) ? rootPath : null;
    }

    private boolean assetExistsAtPath( String path ) {
        boolean fileFound = true;
        try {
            // Existence is tested by opening the asset, and the stream is closed straight away.
            InputStream assetStream = App.getContext().getAssets().open(path);
            assetStream.close();
        } catch (IOException e) {
            fileFound = false;
        }

        return fileFound;
    }

    /**
     * Resolves a path to a file in the APK assets, taking into account locale-based containers.
     * Both a subfolder container and bundle root are checked
     * @param path Path to the file to resolve
     */
    private String resolveAssetBundlePath( String path )
    {
        String localePath = "bundle/" +  localeTag + "/" + path;
        if (assetExistsAtPath(localePath)) {
            return localePath;
        }

        String rootPath = "bundle/" +  path;
        if (assetExistsAtPath(rootPath)) {
            return rootPath;
        }

        // A miss yields an empty string, not null; callers that test with TextUtils.isEmpty treat
        // both alike.
        return "";
    }

    /**
     * Returns an array of locale tags available in this bundle, enumerated from the lowercase
     * "xx-yy" style entries found in the bundle root. Defaults to "en-gb" if none are found.
     */
    private String[] getSupportedLocaleTagsForBundle()
    {
        ArrayList<String> tags = new ArrayList<>();
        String[] supported_locales = new String[]{};

        if( version == 0 ) {
            try {
                supported_locales = App.getContext().getAssets().list("bundle");
            } catch( IOException ignored ) {}
        }
        else {
            String local_path = getLocalBundlePathForVersion(version);
            File dir = new File( local_path );
            // File.list returns null when the directory does not exist, which the null check below
            // covers.
            supported_locales = dir.list();
        }

        if( supported_locales != null ) {
            for (String locale : supported_locales) {
                // Only all-lowercase names with exactly one hyphen and a first part of at most
                // three characters count: "en-gb" passes, while "en-GB", "fonts" and "zh-hant-tw"
                // do not.
                if (locale.equals(locale.toLowerCase())) {
                    String[] parts = locale.split("-");
                    if (parts.length == 2 && parts[0].length() <= 3) {
                        tags.add(locale);
                    }
                }
            }
        }

        if( tags.size() > 0 ) {
            App.getLog().d( "Bundle detected available locales: %s", TextUtils.join(", ", tags ) );
            return tags.toArray( new String[]{} );
        }
        else {
            App.getLog().d( "Bundle detected NO available locales: defaulting to en-gb" );
            // The result is never empty, so pickLocaleTag can always fall back to index 0.
            return new String[]{ "en-gb" };
        }
    }

    public static String getLocalBundleContainerPathForVersion( int version )
    {
        String files_path = App.getContext().getFilesDir().getAbsolutePath();
        return FileUtils.appendPath( files_path, "bundles/" + version + "/" );
    }

    private static String getLocalBundlePathForVersion( int version )
    {
        // For example, version 5 gives "<filesDir>/bundles/5/bundle/".
        return getLocalBundleContainerPathForVersion( version ) + "bundle/";
    }

    /**
     * Given a strings.xml file, returns a map of strings keyed by name
     */
    private static Map<String,String> loadLocalizedStringsFromFile(String xml ) {
        XMLDOMParser dom = new XMLDOMParser();
        dom.initWithData(xml.getBytes());

        Node[] nodes = dom.nodesFromQuery("resources/string");
        // Stays null when the query finds nothing, which validate treats as a failure.
        Map<String,String> strings = null;
        if( nodes != null ) {
            strings = new HashMap<>();
            for( Node node : nodes ) {
                // Each string element needs a name attribute; a repeated name keeps the last
                // value.
                String key = node.getAttributes().getNamedItem("name").getTextContent();
                String value = node.getTextContent();
                strings.put(key,value);
            }
        }

        return strings;
    }
    
    private static String pickLocaleTag( String[] supportedTags ) {
        LocaleListCompat locales = LocaleListCompat.getDefault();

        // Device tags come comma-separated and are lowercased to match the folder names:
        // "en-GB,fr-FR" becomes "en-gb" and "fr-fr".
        List<String> preferredTags = Arrays.asList(locales.toLanguageTags().toLowerCase().split(","));
        List<String> availableTags = Arrays.asList(supportedTags);

        String tag = null;

        // First, check if the preferred tags list matches any of the supported tags in order
        for (String pTag: preferredTags) {
            if (availableTags.contains(pTag)) {
                tag = pTag;
                break;
            }
        }

        // Second, if this fails, attempt a match using the internal matching logic
        if (tag == null) {
            Locale result = locales.getFirstMatch(supportedTags);
            if (result != null) {
                // Lowercased like the folder names: "en-US" becomes "en-us".
                String matchedTag = LocaleListCompat.create(result).toLanguageTags().toLowerCase(Locale.ROOT);
                // The match is the device's own locale, which may share only its language with a
                // folder: "fr-CA" then takes the first French folder, such as "fr-fr".
                for (String sTag: supportedTags) {
                    if (!availableTags.contains(matchedTag) && Locale.forLanguageTag(sTag).getLanguage().equals(result.getLanguage())) {
                        matchedTag = sTag;
                    }
                }
                // The matched tag is still accepted only if it names an existing folder.
                if (availableTags.contains(matchedTag)) {
                    tag = matchedTag;
                }
            }
        }

        // Third, if this fails too, default to the first supported tag
        if (tag == null) {
           tag = supportedTags[0];
        }

        App.getLog().d("Bundle selected locale %s", tag);

        return tag;
    }
}

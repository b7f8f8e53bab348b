/*
 * Builds display strings and URLs. It provides localised text, plural phrases for periods,
 * absolute and normalised URLs, and numeric comparison of dotted version strings.
 * localizedOverrides is shared, mutable static state: once it holds any entry, named and ID-based
 * lookups read only from it and no longer from app resources. Quantity strings always come from
 * resources.
 */
package com.altero.pugpigbolt.util;

import android.content.res.Resources;
import android.net.Uri;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.Period;

public class StringUtils
{
    /**
     * Maps string names to text; when the map is non-empty, a name missing from it yields ""
     * rather than the resource value.
     */
    public static Map<String, String> localizedOverrides = new HashMap<>();

    /**
     * Only the first positive unit, checked in the order days, months, years, is shown: P1Y2M
     * reports 2 months and P1M10D reports 10 days.
     */
    static public String durationStringFromPeriod(Period period)
    {
        if (period.getDays() > 0)
        {
            return getLocalisableQuantityString(R.plurals.duration_day, period.getDays(), period.getDays());
        }
        if (period.getMonths() > 0)
        {
            return getLocalisableQuantityString(R.plurals.duration_month, period.getMonths(), period.getMonths());
        }
        if (period.getYears() > 0)
        {
            return getLocalisableQuantityString(R.plurals.duration_year, period.getYears(), period.getYears());
        }
        return "non-positive duration";
    }

    /**
     * Uses the same days, months, years precedence as durationStringFromPeriod, with the cycle
     * plurals.
     */
    static public String cycleStringFromPeriod(Period period)
    {
        if (period.getDays() > 0)
        {
            return getLocalisableQuantityString(R.plurals.cycle_day, period.getDays(), period.getDays());
        }
        if (period.getMonths() > 0)
        {
            return getLocalisableQuantityString(R.plurals.cycle_month, period.getMonths(), period.getMonths());
        }
        if (period.getYears() > 0)
        {
            return getLocalisableQuantityString(R.plurals.cycle_year, period.getYears(), period.getYears());
        }
        return "non-positive cycle";
    }

    static public String getAbsoluteURLString(String baseURLString, String urlString)
    {
        Uri u = Uri.parse(urlString);

        // TODO: relative path references (e.g. ../../image_name.png)

        if (u.getScheme() == null)
        {
            if (!baseURLString.endsWith("/"))
            {
                int i = baseURLString.lastIndexOf('/');
                baseURLString = baseURLString.substring(0, i + 1);
            }

            urlString = Uri.withAppendedPath(Uri.parse(baseURLString), urlString).toString();
        }

        return urlString;
    }

    static public String getNormalisedURLString(String urlString)
    {
        String normalisedURL;

        try
        {
            URI uri = URI.create(urlString);
            normalisedURL = uri.normalize().toString();
        }
        catch (Exception e)
        {
            App.getLog().w("getNormalisedURLString error: %s %s", e.getLocalizedMessage(), urlString);
            normalisedURL = null;
        }

        return normalisedURL;
    }

    /**
     * Normalising after joining resolves the ../ segments that getAbsoluteURLString leaves in
     * place.
     */
    static public String getNormalisedURLString(String baseURLString, String urlString)
    {
        return getNormalisedURLString(getAbsoluteURLString(baseURLString, urlString));
    }

    /**
     * Leading components that are equal as strings are skipped, and the first differing pair is
     * compared as integers. "1.10" vs "1.9" returns 1, and "01" vs "1" returns 0. If one version
     * is a prefix of the other, the longer one is greater: "1.2" vs "1.2.0" returns -1. A
     * differing component that is not numeric throws NumberFormatException.
     */
    static public int versionCompare(String v1, String v2)
    {
        String[] components1 = v1.split("\\.");
        String[] components2 = v2.split("\\.");

        int i = 0;

        for (; i < components1.length && i < components2.length; i++)
        {
            if (!components1[i].equals(components2[i]))
            {
                break;
            }
        }

        if (i < components1.length && i < components2.length)
        {
            Integer int1 = Integer.valueOf(components1[i]);
            Integer int2 = Integer.valueOf(components2[i]);

            return Integer.signum(int1.compareTo(int2));
        }
        else
        {
            return Integer.signum(components1.length - components2.length);
        }
    }

    static public String getNamedLocalisableString(String name)
    {
        if (localizedOverrides.isEmpty())
        {
            // getIdentifier returns 0 for an unknown name, which is mapped to "" below.
            int stringID = App.getContext().getResources().getIdentifier(
                    name, "string", App.getContext().getPackageName());

            return stringID != 0 ? App.getContext().getString(stringID) : "";
        }
        else
        {
            String s = localizedOverrides.get(name);
            return s != null ? s : "";
        }
    }

    static public String getNamedLocalisableStringWithSubstitutions(String identifier, ICallableWith<String,String> substitutionCallback)
    {
        String localizedString = getNamedLocalisableString(identifier);

        // A whole value wrapped in {{...}} is treated as a code for the callback: "{{title}}"
        // passes "title". If the callback returns null, the braced text is kept.
        if (localizedString.startsWith("{{") && localizedString.endsWith("}}"))
        {
            String codeString = localizedString.substring(2, localizedString.length() - 2);
            localizedString = substitutionCallback.call(codeString);

            if (localizedString == null)
            {
                localizedString = "{{" + codeString + "}}";
            }
        }

        return localizedString;
    }

    public static String getLocalisableString(int resID, Object... args)
    {
        if (localizedOverrides.isEmpty())
        {
            return App.getContext().getString(resID, args);
        }
        else
        {
            // With overrides loaded, the resource ID is turned into its entry name, and the
            // override text is formatted with String.format in the default locale.
            return String.format(getNamedLocalisableString(stringName(resID)), args);
        }
    }

    static public String getLocalisableQuantityString(int resID, int quantity, Object... args)
    {
        // Quantity strings come from resources even when localizedOverrides is filled.
        return App.getContext().getResources().getQuantityString(resID, quantity, args);
    }

    // Resource entry name for an ID, or "" if it can't be looked up
    static private String stringName(int resID)
    {
        if (App.getContext() != null)
        {
            try
            {
                return App.getContext().getResources().getResourceEntryName(resID);
            }
            catch (Resources.NotFoundException e)
            {
            }
        }

        return "";
    }
}

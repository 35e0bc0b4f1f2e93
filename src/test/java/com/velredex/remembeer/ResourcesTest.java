/*
 * Robolectric tests that check the app's packaged resources through the shared application context
 * and its Resources. The tests walk the generated R classes by reflection, so added resources are
 * checked without editing the tests, except that each layout needs a row in LAYOUT_IDS. Layouts
 * are inflated through one helper, and XML files are opened through another that positions a
 * parser on the root element. No test depends on another or on the order they run in.
 */
package com.velredex.remembeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Namespace used when reading android: attributes from raw XML with the parser.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Each row is a layout name followed by the ids that must be found in it, or the item ids for
     * a menu. The test requires exactly one row per R.layout field. A root's own id counts as
     * found, as in the rows where the layout and id names match.
     */
    private static final String[] LAYOUT_IDS = {
        "addbeer beernameCaption beersearch container drinkwhen addbeer_notesLabel addbeer_notes save",
        "addbeer_appwidget addbeer_icon barcode_icon",
        "addbeer_menu optionsmenu_history optionsmenu_settings",
        "addbeerdone addbeerdone_before addbeerdone_number addbeerdone_after okbutton",
        "beer_search beername beerPreview beerPreviewName beerPreviewDetails searchAgainIcon scan_button",
        "beer_search_result icon text1 text2",
        "beerinfo beerinfo metadata drank_when rating beerinfo_saveRating beerinfo_breweryLabel beerinfo_brewery"
            + " beerinfo_locationLabel beerinfo_location beerinfo_styleLabel beerinfo_style beerinfo_abvLabel"
            + " beerinfo_abv beerinfo_notesLabel beerinfo_notes beerinfo_saveInfo",
        "chartslist charts_list", "chartslist_row label", "list_item", "main",
        "configure_twitter configure_twitter UserTitle Username PassTitle Password twitLogin twitCancel",
        "configure_webservice configure_webservice webService_warning_text webService_warning_yes webService_warning_no",
        "history history_list", "history_add history_addbeer", "history_clear history_clear",
        "history_row smallRating details",
        "importexport ImportExport ExportTitle ExportDate ExportEmail ExportLocal ImportLocal ExportDone",
        "optionsmenu optionsmenu_history optionsmenu_history_sort optionsmenu_statistics optionsmenu_export optionsmenu_settings",
        "publish_to_webservice publish_to_webservice webService_upload_text webService_estimate_text",
        "stats stats_list", "stats_row value", "viewchart viewstat_image statname",
    };

    /**
     * Empty activity that Robolectric can build to host the inflated preference screen.
     */
    public static class Settings extends PreferenceActivity { }

    private final Context app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * Inflates against a detached parent so root layout params resolve without attaching.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(app).inflate(layout, new FrameLayout(app), false);
    }

    /**
     * Skips to the first START_TAG, leaving the parser on the root element so attribute reads
     * apply to it.
     */
    private XmlResourceParser root(int xml) throws Exception {
        XmlResourceParser parser = res.getXml(xml);
        while (parser.next() != XmlPullParser.START_TAG) { }
        return parser;
    }

    @Test
    public void everyRFieldResolvesToItsOwnResourceAndTheManifestUsesThem() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                String name = "com.velredex.remembeer:" + type.getSimpleName() + "/" + field.getName();
                assertEquals(name, res.getResourceName(field.getInt(null)));
            }
        }
        assertEquals(res.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
        assertEquals(R.drawable.icon, app.getApplicationInfo().icon);
    }

    @Test
    public void everyLayoutInflatesIntoAParentWithItsIds() throws Exception {
        // Adding a layout without a matching LAYOUT_IDS row fails this count.
        assertEquals(R.layout.class.getFields().length, LAYOUT_IDS.length);
        for (String row : LAYOUT_IDS) {
            String[] names = row.split(" ");
            int layout = R.layout.class.getField(names[0]).getInt(null);
            // Names ending in "menu" are treated as menus and are never inflated as views. For
            // example, "addbeer_menu" has three names, so the menu must hold exactly two items.
            View view = names[0].endsWith("menu") ? null : inflate(layout);
            Menu menu = view == null ? new PopupMenu(app, new View(app)).getMenu() : null;
            if (menu != null) {
                new MenuInflater(app).inflate(layout, menu);
                assertEquals(names.length - 1, menu.size());
            }
            for (int i = 1; i < names.length; i++) {
                int id = R.id.class.getField(names[i]).getInt(null);
                // Menus are checked by item title, and other layouts by finding the view.
                assertNotNull(row + ": " + names[i], view == null ? menu.findItem(id).getTitle() : view.findViewById(id));
            }
        }
    }

    @Test
    public void stringsAndArraysLoadAndTheSpinnersShowTheirChoices() throws Exception {
        // Every string resource must load with at least one character.
        for (Field string : R.string.class.getFields()) {
            assertFalse(string.getName(), res.getString(string.getInt(null)).isEmpty());
        }
        Spinner container = inflate(R.layout.addbeer).findViewById(R.id.container);
        // The spinner's adapter must hold exactly the containers array.
        assertEquals(res.getStringArray(R.array.containers).length, container.getAdapter().getCount());
        assertEquals(res.getString(R.string.container_prompt), container.getPrompt());
        String[] values = res.getStringArray(R.array.bgcolorValues);
        assertEquals(res.getStringArray(R.array.bgcolorOptions).length, values.length);
        for (String value : values) {
            // Color.parseColor throws on an unrecognised colour string, which fails the test.
            Color.parseColor(value);
        }
    }

    @Test
    public void drawablesAnimationDialogAndTextStylesApply() throws Exception {
        // Every drawable field must load to a non-null Drawable.
        for (Field drawable : R.drawable.class.getFields()) {
            assertNotNull(drawable.getName(), res.getDrawable(drawable.getInt(null), null));
        }
        Animation spin = AnimationUtils.loadAnimation(app, R.anim.rotate_indefinitely);
        assertTrue(spin.getInterpolator() instanceof LinearInterpolator);
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        TypedValue floating = new TypedValue();
        // With resolveRefs true, the style's windowIsFloating resolves to a boolean where nonzero
        // means true.
        new Dialog(app, R.style.WorkaroundDialog).getContext().getTheme().resolveAttribute(android.R.attr.windowIsFloating, floating, true);
        assertTrue(floating.data != 0);
        TextView number = inflate(R.layout.addbeerdone).findViewById(R.id.addbeerdone_number);
        // Expected size is 36sp converted to pixels with the current display metrics. For example,
        // at a scaled density of 1.0 it is 36px, compared within 0.01px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, res.getDisplayMetrics());
        assertEquals(size, number.getTextSize(), 0.01f);
    }

    @Test
    public void preferencesSearchableWidgetAndStylesRead() throws Exception {
        // setup drives the activity through its start-up lifecycle before preferences are added.
        PreferenceActivity settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.addPreferencesFromResource(R.xml.preferences);
        // Counts only the screen's top-level preferences.
        assertEquals(6, settings.getPreferenceScreen().getPreferenceCount());
        // readAgain false writes defaults only if they have not been applied before, after which
        // the stored template must equal the default string.
        PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
        assertEquals(res.getString(R.string.pref_twitterTemplate_default),
            PreferenceManager.getDefaultSharedPreferences(app).getString("twitterTemplate", null));
        XmlResourceParser searchable = root(R.xml.searchable);
        // getAttributeResourceValue returns the given default 0 when the attribute is absent, so a
        // missing attribute fails the equality.
        assertEquals(R.string.app_name, searchable.getAttributeResourceValue(ANDROID, "label", 0));
        assertEquals(R.string.search_label, searchable.getAttributeResourceValue(ANDROID, "hint", 0));
        XmlResourceParser widget = root(R.xml.addbeer_appwidget_info);
        assertEquals(R.layout.addbeer_appwidget, widget.getAttributeResourceValue(ANDROID, "initialLayout", 0));
        XmlResourceParser styles = root(R.xml.beer_styles);
        // nextTag moves to the first child start tag, and nextText reads its text, which must not
        // be empty.
        styles.nextTag();
        assertFalse(styles.nextText().isEmpty());
    }
}

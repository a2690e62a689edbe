/*
 * Builds a settings screen in code for display options: font size and color, background type and
 * color, four income and expense colors, date format and separator, and two boolean flags.
 * onCreate installs the tree that createPreferenceHierarchy returns; while building it, current
 * values are read back through GeneralFunctions so that summaries and color samples show what is
 * stored. Change listeners save the new value through the GeneralFunctions savers and then call
 * refreshAll so that widgets are redrawn. Color items open an AmbilWarnaDialog seeded with the
 * stored color, and its onOk updates the sample, saves the color and redraws. The background color
 * item is enabled only while the background type is "3", and the date format labels depend on the
 * stored separator.
 */
package lorsalor.budgetcontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * Settings activity built on the framework PreferenceActivity, so every item is created and wired
 * up in code rather than inflated from XML.
 */
public class PreferencesDisplay extends PreferenceActivity {

    /**
     * These items are kept as fields because listeners and helpers created later must reach them.
     * The background type listener enables or disables the background color item, setDateOrderList
     * swaps the date format labels, and the color dialogs rewrite their item's sample summary.
     */
    private MultiLinesPreference intentPrefFontColor;
    private MultiLinesListPreference intentPrefDateFormat;
    private MultiLinesListPreference intentPrefDateSeparator;
    private MultiLinesPreference intentPrefMinusColor;
    private MultiLinesPreference intentPrefMinusExceptionColor;
    private MultiLinesPreference intentPrefPlusColor;
    private MultiLinesPreference intentPrefPlusExceptionColor;
    private MultiLinesListPreference intentPrefBackgroundType;
    private MultiLinesPreference intentPrefBackgroundColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageTitle();


        // The screen is built entirely by createPreferenceHierarchy and installed here in one
        // step.
        setPreferenceScreen(createPreferenceHierarchy());

    }

    private void setPageTitle() {

    }

    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // All nine field items are constructed before any category is filled. Listeners attached
        // earlier, such as the background type listener, refer to items that are added further
        // down, and this order keeps those references non-null by the time any listener can fire.
        intentPrefFontColor = new MultiLinesPreference(this);
        intentPrefMinusColor = new MultiLinesPreference(this);
        intentPrefMinusExceptionColor = new MultiLinesPreference(this);
        intentPrefPlusColor = new MultiLinesPreference(this);
        intentPrefPlusExceptionColor = new MultiLinesPreference(this);
        intentPrefBackgroundType = new MultiLinesListPreference(this);
        intentPrefBackgroundColor = new MultiLinesPreference(this);
        intentPrefDateFormat = new MultiLinesListPreference(this);
        intentPrefDateSeparator = new MultiLinesListPreference(this);


        //################################################################
        // Look and colors
        //################################################################
        PreferenceCategory preferenceCategoryLookAndColors = new PreferenceCategory(this);
        preferenceCategoryLookAndColors.setTitle(R.string.look_and_colors);
        root.addPreference(preferenceCategoryLookAndColors);

        // FONT SIZE
        final MultiLinesListPreference listPrefFontSize = new MultiLinesListPreference(this);
        listPrefFontSize.setEntries(R.array.fontSizes);

        // An empty stored value means no font size has been chosen yet. The summary then falls
        // back to Float.toString of the default, so a float such as 14f would be shown as "14.0".
        String textSizeString = GeneralFunctions.loadStringElement(this, "fontSize", "");
        if (textSizeString.length() <= 0) textSizeString = Float.toString(Global.DEFAULT_fontSize);
        listPrefFontSize.setSummary(textSizeString);


        // The entry values, not the visible entries, are what the listener receives as newVal and
        // shows as the summary.
        listPrefFontSize.setEntryValues(R.array.fontSizesIDs);

        listPrefFontSize.setDialogTitle(R.string.font_size);
        // The key ties this list to the same "fontSize" name that the summary was read from. The
        // change listener also writes the value explicitly through saveFontSize.
        listPrefFontSize.setKey("fontSize");
        listPrefFontSize.setTitle(R.string.font_size);
        // An empty default matches the empty check above, so an unset size keeps showing the
        // numeric default in the summary.
        listPrefFontSize.setDefaultValue("");


        listPrefFontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                // If the cast or the save throws, the error is only logged. refreshAll still runs
                // and true is still returned, so the framework accepts the change either way.
                try {
                    String s = (String) newVal;
                    preference.setSummary(s);
                    saveFontSize(s);
                } catch (Exception e) {
                    GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
                }

                refreshAll();

                return true;
            }
        });
        preferenceCategoryLookAndColors.addPreference(listPrefFontSize);



        // FONT COLOR
        int fontColor = Color.WHITE;
        try {
            // The stored font color is read with white as the fallback. If loading throws, white
            // is kept and the sample below is drawn in white.
            fontColor = GeneralFunctions.loadIntElement(PreferencesDisplay.this, "fontColor", fontColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }

        intentPrefFontColor.setTitle(R.string.font_color);
        writeColorExample(intentPrefFontColor, fontColor);

        // A click opens pickFontColor's dialog. Returning true marks the click as handled, and
        // nothing is saved until the dialog's onOk runs.
        intentPrefFontColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                pickFontColor();
                return true;
            }
        });

        preferenceCategoryLookAndColors.addPreference(intentPrefFontColor);



        // BACKGROUND TYPES
        try {
            // The whole background type setup sits in one try block, so if any setter throws, the
            // error is logged and the item is never added to the category.
            intentPrefBackgroundType.setTitle(R.string.background_type);
            // The default "1" matches the fallback used further down when the stored background
            // type is read to decide the initial enabled state.
            intentPrefBackgroundType.setDefaultValue("1");
            intentPrefBackgroundType.setKey("backgroundType");
            intentPrefBackgroundType.setEntries(R.array.backgroundTypes);
            intentPrefBackgroundType.setEntryValues(R.array.backgroundTypesIDs);

            intentPrefBackgroundType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    try {
                        // The new type is saved and widgets are redrawn before the color item's
                        // enabled state is updated. Any exception in this block is dropped
                        // silently and the change is still accepted.
                        stringChange("backgroundType", newVal);
                        String s = (String) newVal;

                        if (s != null) {
                            // Only the value "3" enables background color editing. Any other
                            // string disables it, and a null value leaves the current state
                            // unchanged.
                            if (s.equals("3")) {
                                intentPrefBackgroundColor.setEnabled(true);
                            } else {
                                intentPrefBackgroundColor.setEnabled(false);
                            }
                        }

                    } catch (Exception e) {
                    }
                    return true;
                }
            });
            preferenceCategoryLookAndColors.addPreference(intentPrefBackgroundType);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }

        // BACKGROUND COLOR
        short backgroundType = 1;
        try {
            String backgroundTypeString = GeneralFunctions.loadStringElement(this, "backgroundType", "1");
            // The stored type string is turned into a short, with 1 passed as the fallback. For
            // example, a stored "3" gives 3, which enables the color item below.
            backgroundType = GeneralFunctions.safeConvertStringToShort(backgroundTypeString, (short) 1);
        } catch (Exception e) {
        }

        int backgroundColor = Color.WHITE;
        try {
            // Same load-with-default pattern as the font color, using white when nothing is stored
            // or loading fails.
            backgroundColor = GeneralFunctions.loadIntElement(PreferencesDisplay.this, "backgroundColor", backgroundColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }

        intentPrefBackgroundColor.setTitle(R.string.background_color);
        writeColorExample(intentPrefBackgroundColor, backgroundColor);

        // A click opens pickBackgroundColor, which reloads the stored color rather than using the
        // value captured here.
        intentPrefBackgroundColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                pickBackgroundColor();
                return true;
            }
        });

        // Only the custom color background type (3) uses the background color
        if (backgroundType == 3) {
            intentPrefBackgroundColor.setEnabled(true);
        } else {
            intentPrefBackgroundColor.setEnabled(false);
        }
        preferenceCategoryLookAndColors.addPreference(intentPrefBackgroundColor);


        // EXPENSE COLOR
        int minusColor = Global.color_red1;

        // The inner try keeps the red default if loading fails. The outer try covers the rest of
        // the setup, and if that throws, the item is not added.
        try {
            try {
                minusColor = GeneralFunctions.loadIntElement(PreferencesDisplay.this, "minusColor", minusColor);
            } catch (Exception e) {
                GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
            }

            intentPrefMinusColor.setTitle(R.string.color_minus);
            writeColorExample(intentPrefMinusColor, minusColor);
            intentPrefMinusColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // pickColor is given the default and the key, not the value loaded above. It
                    // reloads the stored color itself, so the dialog opens on the latest saved
                    // value even after earlier edits on this screen.
                    pickColor(Global.color_red1,
                            "minusColor",
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }

                                @Override
                                public void onOk(AmbilWarnaDialog dialog, int color) {
                                    // The sample is drawn with the picked color as returned by the
                                    // dialog, while the stored value has its top byte replaced by
                                    // Global.alpha_level.
                                    writeColorExample(intentPrefMinusColor, color);
                                    // Stored with a half-transparent alpha
                                    int colorToWrite = Global.alpha_level + (0xffffff & color);
                                    // The mask keeps only the RGB bytes. For example, 0xFF336699
                                    // becomes 0x336699, and adding alpha_level puts it in the top
                                    // byte when its low 24 bits are zero.
                                    saveColor(colorToWrite, "minusColor");
                                    refreshAll();
                                }
                            });

                    return true;
                }
            });

            preferenceCategoryLookAndColors.addPreference(intentPrefMinusColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }

        // EXPENSE EXCEPTION COLOR
        int minusExceptionColor = Global.color_red2;

        try {
            try {
                minusExceptionColor = GeneralFunctions.loadIntElement(PreferencesDisplay.this, "minusExceptionColor", minusExceptionColor);
            } catch (Exception e) {
                GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
            }

            intentPrefMinusExceptionColor.setTitle(R.string.color_minus_exception);
            writeColorExample(intentPrefMinusExceptionColor, minusExceptionColor);
            intentPrefMinusExceptionColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Same flow as the expense color, with Global.color_red2 as the fallback and
                    // "minusExceptionColor" as the storage key.
                    pickColor(Global.color_red2,
                            "minusExceptionColor",
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }

                                @Override
                                public void onOk(AmbilWarnaDialog dialog, int color) {
                                    writeColorExample(intentPrefMinusExceptionColor, color);
                                    // Same alpha replacement as for the expense color, so all four
                                    // income and expense colors share one transparency level.
                                    int colorToWrite = Global.alpha_level + (0xffffff & color);
                                    saveColor(colorToWrite, "minusExceptionColor");
                                    refreshAll();
                                }
                            });

                    return true;
                }
            });

            preferenceCategoryLookAndColors.addPreference(intentPrefMinusExceptionColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }


        // INCOME NORMAL COLOR
        int plusColor = Global.color_green1;

        try {
            try {
                plusColor = GeneralFunctions.loadIntElement(PreferencesDisplay.this, "plusColor", plusColor);
            } catch (Exception e) {
                GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
            }

            intentPrefPlusColor.setTitle(R.string.color_plus);
            writeColorExample(intentPrefPlusColor, plusColor);
            intentPrefPlusColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Income color follows the expense pattern, falling back to
                    // Global.color_green1 under the "plusColor" key.
                    pickColor(Global.color_green1,
                            "plusColor",
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }

                                @Override
                                public void onOk(AmbilWarnaDialog dialog, int color) {
                                    writeColorExample(intentPrefPlusColor, color);
                                    // The alpha byte is replaced here as well, while the summary
                                    // sample above keeps the picked color unchanged.
                                    int colorToWrite = Global.alpha_level + (0xffffff & color);
                                    saveColor(colorToWrite, "plusColor");
                                    refreshAll();
                                }
                            });

                    return true;
                }
            });

            preferenceCategoryLookAndColors.addPreference(intentPrefPlusColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }


        // INCOME EXCEPTION COLOR
        int plusExceptionColor = Global.color_green2;

        try {
            try {
                plusExceptionColor = GeneralFunctions.loadIntElement(PreferencesDisplay.this, "plusExceptionColor", plusExceptionColor);
            } catch (Exception e) {
                GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
            }

            intentPrefPlusExceptionColor.setTitle(R.string.color_plus_exception);
            writeColorExample(intentPrefPlusExceptionColor, plusExceptionColor);
            intentPrefPlusExceptionColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Income exception color, falling back to Global.color_green2 under the
                    // "plusExceptionColor" key.
                    pickColor(Global.color_green2,
                            "plusExceptionColor",
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }

                                @Override
                                public void onOk(AmbilWarnaDialog dialog, int color) {
                                    writeColorExample(intentPrefPlusExceptionColor, color);
                                    // Same masking as the other three amount colors before saving.
                                    int colorToWrite = Global.alpha_level + (0xffffff & color);
                                    saveColor(colorToWrite, "plusExceptionColor");
                                    refreshAll();
                                }
                            });

                    return true;
                }
            });

            preferenceCategoryLookAndColors.addPreference(intentPrefPlusExceptionColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }


        //################################################################
        // Regional Settings
        //################################################################
        PreferenceCategory preferenceCategoryRegionalSettings = new PreferenceCategory(this);
        preferenceCategoryRegionalSettings.setTitle(R.string.regional_settings);
        root.addPreference(preferenceCategoryRegionalSettings);

        intentPrefDateFormat.setTitle(R.string.pref_title_date_format);
        // The summary is a fixed resource string, so the currently selected format is not shown
        // here.
        intentPrefDateFormat.setSummary(R.string.pref_title_date_format_summary);
        intentPrefDateFormat.setKey("dateFormat");
        // The visible labels are chosen from the stored separator before the entry values are set.
        setDateOrderList();
        // All three label sets share this one values array, so the stored format value does not
        // depend on which separator is in use.
        intentPrefDateFormat.setEntryValues(R.array.dateFormatsIDs);

        intentPrefDateFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                // stringChange saves and redraws. Returning true also lets the framework record
                // the value under the "dateFormat" key.
                stringChange("dateFormat", newVal);
                return true;
            }
        });
        preferenceCategoryRegionalSettings.addPreference(intentPrefDateFormat);


        try {
            intentPrefDateSeparator.setTitle(R.string.pref_date_format_separator);
            // The default "1" matches the fallback that setDateOrderList uses when it reads the
            // separator back.
            intentPrefDateSeparator.setDefaultValue("1");
            intentPrefDateSeparator.setKey("dateSeparator");
            intentPrefDateSeparator.setEntries(R.array.dateSeparator);
            intentPrefDateSeparator.setEntryValues(R.array.dateSeparatorIDs);

            intentPrefDateSeparator.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    // The save must come first, because setDateOrderList re-reads the stored
                    // separator. The framework writes the new value only after this listener
                    // returns, so without the explicit save the labels would reflect the old
                    // separator.
                    stringChange("dateSeparator", newVal);
                    setDateOrderList();
                    return true;
                }
            });
            preferenceCategoryRegionalSettings.addPreference(intentPrefDateSeparator);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.createPreferenceHierarchy", e.toString());
        }


        // Each checkbox saves through booleanChange, which persists the Boolean and redraws
        // widgets.
        MultiLinesCheckBoxPreference prefSplitLines = new MultiLinesCheckBoxPreference(this);
        prefSplitLines.setTitle(R.string.split_lines);
        prefSplitLines.setDefaultValue(false);
        prefSplitLines.setKey("splitLines");
        prefSplitLines.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                booleanChange("splitLines", newVal);
                return true;
            }
        });
        preferenceCategoryRegionalSettings.addPreference(prefSplitLines);


        MultiLinesCheckBoxPreference prefInvertNumbers = new MultiLinesCheckBoxPreference(this);
        prefInvertNumbers.setTitle(R.string.invert_numbers_combined_with_text);
        prefInvertNumbers.setSummary(R.string.invert_numbers_combined_with_text_summary);
        prefInvertNumbers.setDefaultValue(false);
        prefInvertNumbers.setKey("invertNumbers");
        prefInvertNumbers.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                booleanChange("invertNumbers", newVal);
                return true;
            }
        });
        preferenceCategoryRegionalSettings.addPreference(prefInvertNumbers);


        return root;
    }


    /**
     * The value is cast to String, and a non-String value throws a ClassCastException that is
     * caught and logged. A null value skips both the save and the redraw, while a valid value is
     * saved under prefName and widgets are redrawn.
     */
    public void stringChange(String prefName, Object newVal) {
        try {
            String s = (String) newVal;

            if (s != null) {
                GeneralFunctions.saveStringElement_toDefaultSharedPreferences(this, prefName, s);

                refreshAll();
            }
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.stringChange", e.toString());
        }
    }

    /**
     * Boolean counterpart of stringChange, used by the checkboxes. A null value skips saving and
     * redrawing, and a wrong type is caught and logged.
     */
    public void booleanChange(String prefName, Object newVal) {
        try {
            Boolean s = (Boolean) newVal;

            if (s != null) {
                GeneralFunctions.saveBooleanElement_toDefaultSharedPreferences(this, prefName, s);

                refreshAll();
            }
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.booleanChange", e.toString());
        }
    }

    /**
     * Shows a color sample by wrapping the R.string.example text and coloring it from index 0 to
     * its full length. It is used at build time with stored colors and again in each dialog's onOk
     * with the newly picked color.
     */
    private void writeColorExample(MultiLinesPreference intentPref1, int fontColor) {
        try {
            Spannable summary = new SpannableString(getText(R.string.example));
            summary.setSpan(new ForegroundColorSpan(fontColor), 0, summary.length(), 0);
            intentPref1.setSummary(summary);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.writeColorExample", e.toString());
        }
    }

    /**
     * Seeds the dialog with the color stored under Pref_color, and iniColor is used when nothing
     * is stored or loading fails. Saving is left to the caller's listener, and if the dialog
     * cannot be built, the error is logged and nothing is shown.
     */
    private void pickColor(int iniColor, String Pref_color, AmbilWarnaDialog.OnAmbilWarnaListener listener) {
        try {
            iniColor = GeneralFunctions.loadIntElement(this, Pref_color, iniColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.pickColor", e.toString());
        }

        AmbilWarnaDialog dialog = null;
        try {
            dialog = new AmbilWarnaDialog(this, iniColor, listener);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.pickColor", e.toString());
        }

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Same dialog flow as pickColor, but onOk saves the picked color as it is. Unlike the four
     * income and expense colors, its alpha is not replaced.
     */
    private void pickFontColor() {
        int fontColor = Color.WHITE;
        try {
            fontColor = GeneralFunctions.loadIntElement(this, "fontColor", fontColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.pickFontColor", e.toString());
        }

        AmbilWarnaDialog dialog = null;
        try {
            dialog = new AmbilWarnaDialog(this, fontColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    // The sample is updated, the color saved, and widgets redrawn in that order,
                    // all on the dialog's onOk. Cancel changes nothing.
                    writeColorExample(intentPrefFontColor, color);
                    saveFontColor(color);
                    refreshAll();
                }
            });
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.pickFontColor", e.toString());
        }

        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Background counterpart of pickFontColor. The local named fontColor holds the stored
     * background color, with white as the fallback.
     */
    private void pickBackgroundColor() {
        int fontColor = Color.WHITE;
        try {
            fontColor = GeneralFunctions.loadIntElement(this, "backgroundColor", fontColor);
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.pickBackgroundColor", e.toString());
        }

        AmbilWarnaDialog dialog = null;
        try {
            dialog = new AmbilWarnaDialog(this, fontColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    writeColorExample(intentPrefBackgroundColor, color);
                    saveBackgroundColor(color);
                    refreshAll();
                }
            });
        } catch (Exception e) {
            GeneralFunctions.hwErrorLog("PreferencesDisplay.pickBackgroundColor", e.toString());
        }

        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Font and background colors are written unmasked under fixed keys, while saveColor takes its
     * key from the caller.
     */
    private void saveFontColor(int newColor) {
        GeneralFunctions.saveIntElement_toDefaultSharedPreferences(this, "fontColor", newColor);
    }

    private void saveBackgroundColor(int newColor) {
        GeneralFunctions.saveIntElement_toDefaultSharedPreferences(this, "backgroundColor", newColor);
    }

    private void saveColor(int newColor, String pref) {
        GeneralFunctions.saveIntElement_toDefaultSharedPreferences(this, pref, newColor);
    }
    /**
     * The string is written as the list supplied it, so the summary and the stored value stay
     * identical.
     */
    private void saveFontSize(String newFontSizeString) {
        GeneralFunctions.saveStringElement_toDefaultSharedPreferences(this, "fontSize", newFontSizeString);
    }

    /**
     * Reads the stored separator code, with "1" as the default, and converts it to a short with 1
     * as the fallback. findSeparator then maps it to a separator string that selects the label
     * set: "-" uses dateFormats2, "." uses dateFormats3, and anything else uses dateFormats1.
     */
    private void setDateOrderList() {
        // Check for the preference
        String dateSeparatorCodeString = "1"; // def
        short dateSeparatorShort = GeneralFunctions.safeConvertStringToShort(GeneralFunctions.loadStringElement(this, "dateSeparator", dateSeparatorCodeString), (short) 1);

        String dateSeparator = GeneralFunctions.findSeparator(dateSeparatorShort);

        if (dateSeparator.equals("-")) {
            intentPrefDateFormat.setEntries(R.array.dateFormats2);
        } else if (dateSeparator.equals(".")) {
            intentPrefDateFormat.setEntries(R.array.dateFormats3);
        } else { // Default order
            intentPrefDateFormat.setEntries(R.array.dateFormats1);
        }

    }

    /**
     * Called after each saved change so that widgets on display pick up the new settings. The
     * arguments are passed to redrawAllWidgets as they stand.
     */
    private void refreshAll() {
        GeneralFunctions.redrawAllWidgets(this, false, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

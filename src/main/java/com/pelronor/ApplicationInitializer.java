/*
 * Loads the refused-permission list and the times kept with it from shared preferences into
 * MDConstants' shared set and map. Whatever those collections held before is replaced. The class
 * has a single instance, and init should run before anything reads those collections.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDSharedPreference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide set-up at start: the permissions the user refused earlier (and when), so they aren't
 * asked again.
 */
public class ApplicationInitializer {
    private static final ApplicationInitializer instance = new ApplicationInitializer();

    public static ApplicationInitializer getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void init(MDApplication application) {
        String refused = MDSharedPreference.getData(application, "apiPermiss");
        String times = MDSharedPreference.getData(application, "apiPermissTime");
        // Both collections are cleared first, so a second init keeps only what is stored now. A
        // missing key leaves its collection empty.
        MDConstants.apiPermissSet.clear();
        MDConstants.apiPermissSetTime.clear();
        if (refused != null) {
            // The stored value is a JSON array of strings.
            MDConstants.apiPermissSet.addAll(Arrays.asList(MDGsonUtil.getInstance().fromJson(refused, String[].class)));
        }
        if (times != null) {
            // Gson parses the JSON object into a raw HashMap. The unchecked cast converts nothing,
            // so the entries hold whatever types Gson produced from the stored text.
            MDConstants.apiPermissSetTime.putAll((Map<String, String>) MDGsonUtil.getInstance().fromJson(times, HashMap.class));
        }
    }
}

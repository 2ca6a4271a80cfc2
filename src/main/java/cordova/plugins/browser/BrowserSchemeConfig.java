package cordova.plugins.browser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists one scheme-filter string in a SharedPreferences file.
 */
public class BrowserSchemeConfig {
    private static final String xmlFileName = "BrowserSchemeConfigXML";
    private final static String FILTER_SCHEMES = "filter_schemes";

    private SharedPreferences config = null;
    private SharedPreferences.Editor editor = null;
    private Context context;

    public BrowserSchemeConfig(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        config = this.context.getSharedPreferences(xmlFileName, 0);
    }

    public String getFilterSchemes() {
        // null until setFilterSchemes has been called.
        String url = config.getString(FILTER_SCHEMES, null);
        return url;
    }

    public void setFilterSchemes(String filterSchemes) {
        editor = config.edit();
        editor.putString(FILTER_SCHEMES, filterSchemes);
        // commit writes synchronously before returning.
        editor.commit();
    }
}

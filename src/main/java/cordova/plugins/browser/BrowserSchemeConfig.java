/*
 * Saves the scheme filter string in a private SharedPreferences file and reads it back.
 */
package cordova.plugins.browser;

import android.content.Context;
import android.content.SharedPreferences;

public class BrowserSchemeConfig {
    private static final String xmlFileName = "BrowserSchemeConfigXML";
    private final static String FILTER_SCHEMES = "filter_schemes";

    private SharedPreferences config = null;
    private SharedPreferences.Editor editor = null;
    private Context context;

    public BrowserSchemeConfig(Context context) {
        this.context = context;
        config = this.context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE);
    }

    public String getFilterSchemes() {
        // Returns null until setFilterSchemes has stored a value.
        return config.getString(FILTER_SCHEMES, null);
    }

    public void setFilterSchemes(String filterSchemes) {
        editor = config.edit();
        editor.putString(FILTER_SCHEMES, filterSchemes);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        editor.commit();
    }
}

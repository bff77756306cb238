package zendesk.support.guide;

import h.k.d.f_2;

import java.util.List;

import zendesk.support.SearchArticle;
import zendesk.support.SupportSdkSettings;

/**
 * Both methods return void, so settings and search results reach the caller only through the
 * callback.
 */
public interface HelpCenterMvp$Model {
    /**
     * Get Zendesk support settings
     */
    void getSettings(f_2<SupportSdkSettings> callback);

    /**
     * Search articles with the given query
     */
    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] locales, f_2<List<SearchArticle>> callback);
}

package zendesk.support.guide;

import h.k.d.f_2;

import java.util.List;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

/**
 * Both lookups return void, so their lists reach the caller only through the callback; each takes
 * the same labels filter.
 */
public interface HelpMvp$Model {
    /**
     * Retrieve the articles, given the provided article filters
     */
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labels, f_2<List<HelpItem>> callback);
    
    /**
     * Retrieve the articles for the given section
     */
    void getArticlesForSection(SectionItem sectionItem, String[] labels, f_2<List<ArticleItem>> callback);
}

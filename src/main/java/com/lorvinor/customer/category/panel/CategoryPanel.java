package com.lorvinor.customer.category.panel;

import com.lorvinor.customer.ui.widgets.searchbar.SearchBarPanel;

/**
 * The panel of a category on the booking screen, with its own search bar.
 */
public class CategoryPanel {

    /** The key and sub category of the panel. */
    public static class PanelConfig {

        private final String key;
        private final String subCategoryId;

        public PanelConfig(String key, String subCategoryId) {
            this.key = key;
            this.subCategoryId = subCategoryId;
        }

        public String getKey() {
            return key;
        }

        public String getSubCategoryId() {
            return subCategoryId;
        }
    }

    private final PanelConfig config;
    private final SearchBarPanel searchBarPanel;

    public CategoryPanel(PanelConfig config, SearchBarPanel searchBarPanel) {
        this.config = config;
        this.searchBarPanel = searchBarPanel;
    }

    public PanelConfig getConfig() {
        return config;
    }

    public SearchBarPanel getSearchBarPanel() {
        return searchBarPanel;
    }

    public String getSubCategoryId() {
        return config != null ? config.getSubCategoryId() : null;
    }
}

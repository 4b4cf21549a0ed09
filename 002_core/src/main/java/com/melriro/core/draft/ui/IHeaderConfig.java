/*
 * Contract for passing a list of title strings into a header configuration.
 */
package com.melriro.core.draft.ui;

import java.util.List;

public interface IHeaderConfig {
    void initTitles(List<String> dataConfig);
}

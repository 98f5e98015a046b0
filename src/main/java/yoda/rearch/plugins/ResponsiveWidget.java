package yoda.rearch.plugins;

import lib.network.api.model.ApiResponse;
import yoda.rearch.Widget;

/**
 * A widget whose items come from the plugin screen's last poll answer (null until one arrives).
 */
public abstract class ResponsiveWidget extends Widget {
    protected ApiResponse response;

    public void setResponse(ApiResponse response) {
        this.response = response;
    }
}

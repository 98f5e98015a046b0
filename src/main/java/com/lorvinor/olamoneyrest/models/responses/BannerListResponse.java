/*
 * Wraps a list of banners, each holding a name and two URLs.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

public class BannerListResponse {

    public List<Banner> banners;

    public static class Banner {
        public String bannerName;

        public String bannerLinkUrl;

        public String bannerUrl;

        /**
         * Arguments come as name, bannerUrl, bannerLinkUrl, which is not the field order, so
         * callers must pass the link URL last.
         */
        public Banner(String bannerName, String bannerUrl, String bannerLinkUrl) {
            this.bannerName = bannerName;
            this.bannerLinkUrl = bannerLinkUrl;
            this.bannerUrl = bannerUrl;
        }
    }

}

/*
 * Models the pip_details configuration as Gson maps it from JSON. It holds a headline and subtext
 * for two failure cases, generic and user input. The two nested message classes have the same text
 * and sub_text shape but stay separate types.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class PictureInPicture {

    @SerializedName("pip_details")
    public ConfigPipDetails configPipDetails;

    public static class ConfigPipDetails {

        @SerializedName("generic_failure")
        public GenericFailure genericFailure;

        @SerializedName("user_input_failure")
        public UserInputFailure userInputFailure;

        public static class UserInputFailure {

            @SerializedName("text")
            public String text;

            @SerializedName("sub_text")
            public String subText;
        }

        public static class GenericFailure {

            @SerializedName("text")
            public String text;

            @SerializedName("sub_text")
            public String subText;
        }
    }

}

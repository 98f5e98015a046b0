/*
 * Holds a case-sensitive pattern for http or https URLs ending ".zip".
 */
package daltetia.payment;

import java.util.regex.Pattern;

public class Constants {
    public static final Pattern ZIP_URL_PATTERN = Pattern.compile("^(https|http)://.*\\.zip$");
}

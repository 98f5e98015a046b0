/*
 * Builds PrimerResources, a map from keys to primer items plus call-to-action texts, for the
 * permission primer dialog. Texts come from the session's configuration response when it carries a
 * valid Permissions object, and otherwise from string resources. createPrimerResources picks items
 * per requested permission and adds combined and first-launch items when both groups are present,
 * while getPrimerResources yields only the GPS item. All methods are static and build fresh
 * objects on each call.
 */
package com.lorvinor.customer.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.permission.PermissionCtaTexts;
import com.lorvinor.customer.model.permission.PermissionFirstLaunchItem;
import com.lorvinor.customer.model.permission.PermissionItem;
import com.lorvinor.customer.model.permission.Permissions;

import java.util.ArrayList;
import java.util.List;

/**
 *  Resources for the Primer, reads from config
 */

public class PrimerResourceHelper {

    /**
     * Call-to-action labels from string resources, reached only through the fallback in
     * loadPermissions.
     */
    private static PermissionCtaTexts createCtaTexts(Context context){
        PermissionCtaTexts ctaTexts = new PermissionCtaTexts();
        ctaTexts.allowPermissionCta = context.getString(R.string.allow_permission_cta);
        ctaTexts.goToSettingsCta = context.getString(R.string.go_to_settings_cta);
        ctaTexts.turnOnGpsCta = context.getString(R.string.turn_on_gps);
        return ctaTexts;
    }

    /**
     * The bullet list is fixed to two entries, location then phone, whatever title and subtitle
     * are passed.
     */
    private static PermissionFirstLaunchItem createFirstLaunchItem(String title, String subtitle, Context context){
        PermissionFirstLaunchItem firstLaunchItem = new PermissionFirstLaunchItem();
        firstLaunchItem.title = title;
        firstLaunchItem.subTitle = subtitle;
        List<String> bulletPoints = new ArrayList<>();
        bulletPoints.add(context.getString(R.string.location_bullet_string));
        bulletPoints.add(context.getString(R.string.phone_bullet_string));
        firstLaunchItem.permissionBulletPoints = bulletPoints;
        return  firstLaunchItem;
    }

    /**
     * Builds every item from string resources; the GPS, low-GPS and optional-location items are
     * built without a settings text.
     */
    private static Permissions createPermissions(Context context){
        Permissions permissions =  new Permissions();

        permissions.location = createPermissionItem(context.getString(R.string.location_title),
                context.getString(R.string.location_sub_title), context.getString(R.string.location_settings_text));
        permissions.phone = createPermissionItem(context.getString(R.string.phone_title),
                context.getString(R.string.phone_sub_title), context.getString(R.string.phone_settings_text));
        permissions.phoneOffline = createPermissionItem(context.getString(R.string.phone_offline_title),
                context.getString(R.string.phone_offline_sub_title), context.getString(R.string.phone_offline_settings_text));
        permissions.smsPhoneOffline = createPermissionItem(context.getString(R.string.sms_phone_offline_title),
                context.getString(R.string.sms_phone_offline_sub_title), context.getString(R.string.sms_phone_offline_settings_text));
        permissions.smsOffline = createPermissionItem(context.getString(R.string.sms_title),
                context.getString(R.string.sms_sub_title), context.getString(R.string.sms_settings_text));
        permissions.locationPhone = createPermissionItem(context.getString(R.string.location_phone_title),
                context.getString(R.string.location_phone_sub_title), context.getString(R.string.location_phone_settings_text));
        permissions.firstLaunch = createFirstLaunchItem(context.getString(R.string.first_launch_title),
                context.getString(R.string.first_launch_sub_title), context);
        permissions.gps = createPermissionItemWithoutSettings(context.getString(R.string.gps_title),
                context.getString(R.string.gps_sub_title));
        permissions.lowGPS = createPermissionItemWithoutSettings(context.getString(R.string.low_gps_title),
                context.getString(R.string.low_gps_sub_title));
        permissions.locationOptional = createPermissionItemWithoutSettings(context.getString(R.string.location_optional_title),
                context.getString(R.string.location_optional_sub_title));
        permissions.ctaTexts = createCtaTexts(context);
        return permissions;
    }

    /**
     * Uses an empty string as the settings text rather than null.
     */
    private static PermissionItem createPermissionItemWithoutSettings(String title, String subTitle){
        return createPermissionItem(title, subTitle, "");
    }

    private static PermissionItem createPermissionItem(String title, String subTitle, String settingsText){
        PermissionItem permissionItem = new PermissionItem();
        permissionItem.title = title;
        permissionItem.subTitle = subTitle;
        permissionItem.goToSettingsText = settingsText;
        return permissionItem;
    }

    @NonNull
    private static PrimerItem createFirstLaunchPrimer(Permissions permissions) {
        PrimerItem primerRes = new PrimerItem();
        primerRes.image = R.drawable.ic_launcher;
        primerRes.title = permissions.firstLaunch.title;
        primerRes.subTitle = permissions.firstLaunch.subTitle;
        primerRes.bulletMsgs.addAll(permissions.firstLaunch.permissionBulletPoints);
        return primerRes;
    }

    /**
     * Only the GPS item is stored, under the key gps, so callers look it up with that key; the CTA
     * texts come from the same loaded Permissions.
     */
    public static PrimerResources getPrimerResources(@NonNull Context context) {
        PrimerResources primerResources = new PrimerResources();
        Permissions permission = loadPermissions(context);
        PrimerItem primerRes;

        // The item is built from the loaded GPS entry and image base URL, then its image is
        // overwritten with the bundled default background.
        primerRes = new PrimerItem(permission.gps, permission.imageBaseUrl);
        primerRes.image = R.drawable.bg_permission_default;
        primerResources.put("gps", primerRes);

        primerResources.addCtaTexts(permission.ctaTexts);

        return primerResources;
    }

    @NonNull
    private static PrimerItem createLocationPhonePrimer(Permissions permission) {
        PrimerItem primerRes = new PrimerItem(permission.locationPhone, permission.imageBaseUrl);
        primerRes.image = R.drawable.bg_permission_default;
        primerRes.cardImages.add(R.drawable.ic_location_on_black_24dp);
        primerRes.cardImages.add(R.drawable.ic_local_phone_black_24dp);
        return primerRes;
    }

    @NonNull
    private static PrimerItem createLocationPrimer(Permissions permission) {
        // Each single-permission item gets the default background and one card icon matching its
        // permission.
        PrimerItem primerRes = new PrimerItem(permission.location, permission.imageBaseUrl);
        primerRes.image = R.drawable.bg_permission_default;
        primerRes.cardImages.add(R.drawable.ic_location_on_black_24dp);
        return primerRes;
    }

    @NonNull
    private static Permissions loadPermissions(Context context) {
        // Falls back to resource strings when the session has no configuration response, no
        // permission details, or details that fail isValid.
        ConfigurationResponse configurationResponse = CustomerSession.getInstance(context).getConfigurationResponse();
        if (configurationResponse != null) {
            Permissions permissionDetails = configurationResponse.getPermissionDetails();
            if (permissionDetails != null && permissionDetails.isValid()) {
                return permissionDetails;
            }
        }
        return createPermissions(context);
    }

    @NonNull
    private static PrimerItem createPhonePrimer(Permissions permission) {
        PrimerItem primerRes = new PrimerItem(permission.phone, permission.imageBaseUrl);
        primerRes.image = R.drawable.bg_permission_default;
        primerRes.cardImages.add(R.drawable.ic_local_phone_black_24dp);
        return primerRes;
    }

    public static PrimerResources createPrimerResources(@NonNull Context context, @NonNull String[] perms,
                                                        boolean isFirstTime) {

        PrimerResources primerResources = new PrimerResources();
        Permissions permission = loadPermissions(context);

        PrimerItem primerRes;

        // Fine and coarse location both map to the ACCESS_FINE_LOCATION key, so requesting both
        // stores one item; unknown permission strings are skipped.
        for (String str : perms) {
            switch (str) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    primerRes = createLocationPrimer(permission);
                    primerResources.put(Manifest.permission.ACCESS_FINE_LOCATION, primerRes);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    primerRes = createPhonePrimer(permission);
                    primerResources.put(Manifest.permission.READ_PHONE_STATE, primerRes);
                    break;
            }
        }

        // More than one item means both location and phone are present. Example: fine location
        // plus read phone state with isFirstTime true gives four entries (the two single items,
        // group and first_launch), while fine plus coarse location gives one entry and neither
        // extra.
        if (primerResources.numOfPrimerItems() > 1) {
            primerRes = createLocationPhonePrimer(permission);
            primerResources.put("group", primerRes);
            if (isFirstTime) {
                primerRes = createFirstLaunchPrimer(permission);
                primerResources.put("first_launch", primerRes);
            }
        }

        // CTA texts are replaced wholesale by the loaded ones, whether from configuration or
        // resources.
        primerResources.addCtaTexts(permission.ctaTexts);

        return primerResources;
    }
}

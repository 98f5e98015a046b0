package com.lorvinor.customer;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The AppGlideModule to define the Glide configurations for Application.
 */
public class OlaAppGlideModule extends AppGlideModule {

}

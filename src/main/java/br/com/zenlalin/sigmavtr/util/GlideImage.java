/*
 * Declares the app's Glide module through the GlideModule annotation, keeping Glide's default
 * configuration.
 */
package br.com.zenlalin.sigmavtr.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class GlideImage extends AppGlideModule {}

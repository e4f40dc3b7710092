package br.com.zenlalin.sigmavtr.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options kept by GlideRequests.
 */
public final class GlideOptions extends RequestOptions {
}

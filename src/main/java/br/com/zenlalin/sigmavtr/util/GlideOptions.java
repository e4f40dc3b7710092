package br.com.zenlalin.sigmavtr.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * Opções de requisição do Glide guardadas por GlideRequests.
 */
public final class GlideOptions extends RequestOptions {
}

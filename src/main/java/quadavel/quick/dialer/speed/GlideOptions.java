package quadavel.quick.dialer.speed;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions type. The app adds no options of its own, so it only carries Glide's.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}

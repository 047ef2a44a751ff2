/*
 * Subclasses AppGlideModule without overriding anything, so Glide's inherited defaults apply
 * unchanged.
 */
package quadavel.quick.dialer.speed;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}

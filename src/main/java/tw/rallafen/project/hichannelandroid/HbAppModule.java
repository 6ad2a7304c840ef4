/*
 * An empty AppGlideModule that the @GlideModule annotation marks for Glide to use.
 */
package tw.rallafen.project.hichannelandroid;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule()
public class HbAppModule extends AppGlideModule {
}

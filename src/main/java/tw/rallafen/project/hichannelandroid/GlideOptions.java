package tw.rallafen.project.hichannelandroid;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} type that {@link GlideRequests} keeps as its default options, in the
 * style of Glide's generated API.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  /**
   * Copies every option set on the given options onto this one.
   */
  @Override
  @NonNull
  @CheckResult
  public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
    return (GlideOptions) super.apply(options);
  }
}

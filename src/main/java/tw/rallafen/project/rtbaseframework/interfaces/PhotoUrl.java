/*
 * Supplies a photo source in three forms: a Uri, a URL string, or a resource id.
 */
package tw.rallafen.project.rtbaseframework.interfaces;

import android.net.Uri;

public interface PhotoUrl {
    Uri onPhotoUriIsRequired();

    String onPhotoUrlIsRequired();

    int onPhotoResourceIdIsRequired();
}

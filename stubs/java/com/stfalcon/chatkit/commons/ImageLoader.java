// Stand-in for stfalcon's ChatKit (not served); see messages.MessagesListAdapter.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads an image from a url into a view, with the app's own image library.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}

/*
 * Wraps a LinearLayout root and its two ImageView children so callers hold typed references to
 * them. inflate builds the tree from a fixed layout resource and passes its root to bind, which
 * needs both images to exist before it calls the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the views of a layout holding two images.
 */
public final class ImagePairBinding {

    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageView imageOne;
    @NonNull public final ImageView imageTwo;

    private ImagePairBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageOne,
            @NonNull ImageView imageTwo) {
        this.rootView = rootView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ImagePairBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImagePairBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that the root view, not parent, comes back for bind. Attaching,
        // when asked for, is done by hand and needs a non-null parent.
        View root = inflater.inflate(2131558443, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImagePairBinding bind(@NonNull View rootView) {
        // Throws with the resource name of the first missing view.
        int id;
        missingId:
        {
            id = 2131362257;
            ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            // id is reassigned before every lookup, so at a break it holds the ID that failed.
            // With imageOne present and imageTwo absent, the message gives the resource name of
            // 2131362277.
            id = 2131362277;
            ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            return new ImagePairBinding((LinearLayout) rootView, imageOne, imageTwo);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

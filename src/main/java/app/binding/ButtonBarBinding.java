/*
 * Turns an inflated view tree into one object that holds a RelativeLayout root and five typed
 * child views, so callers read fields instead of looking views up again. The inflate methods build
 * the tree from a fixed layout resource and pass its root to bind. bind looks up each child by
 * resource ID in a fixed order and calls the private constructor only when all five are found. Any
 * absent child ends the lookups with an exception, so a returned binding never has a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

/**
 * Binds the views of the button bar layout.
 */
public final class ButtonBarBinding {

    /**
     * Private, and set from the same view that bind searched and cast; callers reach it through
     * getRootView.
     */
    @NonNull private final RelativeLayout rootView;
    @NonNull public final MaterialButton buttonOne;
    @NonNull public final MaterialButton buttonTwo;
    @NonNull public final FrameLayout frameContainer;
    @NonNull public final LinearLayout linearContent;
    @NonNull public final Toolbar toolbar;

    private ButtonBarBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton buttonOne,
            @NonNull MaterialButton buttonTwo, @NonNull FrameLayout frameContainer,
            @NonNull LinearLayout linearContent, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.frameContainer = frameContainer;
        this.linearContent = linearContent;
        this.toolbar = toolbar;
    }

    @NonNull
    public RelativeLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that this call returns the layout's own root rather than
        // parent, which is the view bind needs; parent still supplies layout params, and attaching
        // happens on the next lines.
        View root = inflater.inflate(2131558445, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonBarBinding bind(@NonNull View rootView) {
        // Throws with the resource name of the first missing view.
        int id;
        missingId:
        {
            // Lookups run in ascending ID order, so when several views are absent the earliest one
            // is reported. For example, if both buttons are found and the frame is absent, id is
            // 2131361954 at the break.
            id = 2131361950;
            MaterialButton buttonOne = ViewBindings.findChildViewById(rootView, id);
            if (buttonOne == null) {
                break missingId;
            }

            id = 2131361951;
            MaterialButton buttonTwo = ViewBindings.findChildViewById(rootView, id);
            if (buttonTwo == null) {
                break missingId;
            }

            id = 2131361954;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = 2131362341;
            LinearLayout linearContent = ViewBindings.findChildViewById(rootView, id);
            if (linearContent == null) {
                break missingId;
            }

            id = 2131362679;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ButtonBarBinding((RelativeLayout) rootView, buttonOne, buttonTwo, frameContainer,
                    linearContent, toolbar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Checks the view bindings in two ways: inflating each one with an activity's inflater and
 * checking its root type, and binding a view tree that lacks required views to see which ID the
 * exception names. error() runs a bind call and returns the NullPointerException message, or fails
 * when the call does not throw.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.binding.LocationBinding;
import app.binding.MapTypeBinding;
import app.binding.PrivacyPolicyBinding;
import app.binding.SplashBinding;
import app.binding.StartBinding;

import com.fom.rapid.views.RapidRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The view bindings in app.binding: each inflates its layout, and a missing view's error names it.
 * The host is an activity, whose inflater handles the map layouts' fragment tags. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * JUnit makes a new instance for each test, so each test builds its own activity here.
     */
    private final Context context = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void eachBindingInflatesItsLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        assertTrue(SplashBinding.inflate(inflater).getRoot() instanceof RelativeLayout);
        assertTrue(StartBinding.inflate(inflater).getRoot() instanceof RelativeLayout);
        assertTrue(LocationBinding.inflate(inflater).getRoot() instanceof RapidRelativeLayout);
        assertTrue(MapTypeBinding.inflate(inflater).getRoot() instanceof RelativeLayout);
        assertTrue(PrivacyPolicyBinding.inflate(inflater).getRoot() instanceof RapidRelativeLayout);
    }

    @Test
    public void missingViewErrorNamesIt() {
        String prefix = "Missing required view with ID: com.priridex.digitalcompass:id/";
        // An empty FrameLayout has no children, so each bind fails at the first view it looks up;
        // the expected IDs show which view each binding checks first.
        FrameLayout empty = new FrameLayout(context);
        assertEquals(prefix + "compass", error(() -> SplashBinding.bind(empty)));
        assertEquals(prefix + "ad_advertiser", error(() -> StartBinding.bind(empty)));
        assertEquals(prefix + "Taddress", error(() -> LocationBinding.bind(empty)));
        assertEquals(prefix + "back", error(() -> MapTypeBinding.bind(empty)));
        assertEquals(prefix + "back", error(() -> PrivacyPolicyBinding.bind(empty)));

        // A later view missing is named too, not the first one checked.
        ViewGroup splash = SplashBinding.inflate(LayoutInflater.from(context)).getRoot();
        // Only splash_text is removed from a fully inflated layout, so every earlier lookup
        // succeeds and the error can come only from this view.
        View text = splash.findViewById(R.id.splash_text);
        ((ViewGroup) text.getParent()).removeView(text);
        assertEquals(prefix + "splash_text", error(() -> SplashBinding.bind(splash)));
    }

    /**
     * Only a NullPointerException is caught; any other exception escapes and fails the test.
     */
    private static String error(Runnable bind) {
        try {
            bind.run();
        } catch (NullPointerException e) {
            return e.getMessage();
        }
        throw new AssertionError("bind did not throw");
    }
}

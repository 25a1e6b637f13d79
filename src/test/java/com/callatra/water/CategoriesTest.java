/*
 * Opens CategoryItems, checks its grid holds a single category, taps it and follows the started
 * intent into UserProfileViewActivity. Profile values are written to the preferences file after
 * the tap but before the profile activity is built, since that activity reads them only in
 * onCreate. Each text view is then compared with what was stored, plus the session extra carried
 * by the intent.
 */
package com.callatra.water;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    /**
     * Reads a TextView's current text as a String so assertEquals compares values, not
     * CharSequence types.
     */
    private static String text(UserProfileViewActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingTheCategoryShowsTheProfileWithTheSession() {
        CategoryItems categories = Robolectric.buildActivity(CategoryItems.class).setup().get();
        // Idling lets queued layout work run before the grid's children are read.
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = categories.findViewById(R.id.rv_id);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Produits Laitiers", ((TextView) grid.getChildAt(0).findViewById(R.id.categories_word)).getText().toString());
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(UserProfileViewActivity.class.getName(), intent.getComponent().getClassName());
        // The same extra is checked again below in the profile's session line.
        assertEquals("ayx", intent.getStringExtra("sessionID"));

        categories.getSharedPreferences("com.callatra.water.PrefsFile", Context.MODE_PRIVATE).edit()
                .putString("name", "Sally Sales").putString("phone", "254700000003")
                .putString("email", "sales@water.example").putString("username", "sales")
                .putString("type", "Sales Manager").commit();
        // Built with the captured intent, so getIntent() in the profile carries the same sessionID
        // extra.
        UserProfileViewActivity profile = Robolectric.buildActivity(UserProfileViewActivity.class, intent).setup().get();
        assertEquals("Sally Sales", text(profile, R.id.profile_name));
        assertEquals("254700000003", text(profile, R.id.profile_phone));
        assertEquals("sales@water.example", text(profile, R.id.profile_email));
        assertEquals("sales", text(profile, R.id.profile_username));
        assertEquals("Sales Manager", text(profile, R.id.profile_type));
        // The "Session: " prefix comes from the profile activity, not from the extra.
        assertEquals("Session: ayx", text(profile, R.id.profile_session));
    }
}

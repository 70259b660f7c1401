/*
 * Builds an ArcMenu in code inside a started Main and drives it by touch. The first touch on the
 * control expands the three items to distinct points on the arc, ends the intro and stores the
 * introduced flag. A second touch folds the menu. After a third touch re-expands it, clicking an
 * item reports that item to its listener, and the menu folds once the clock has moved on.
 */
package com.tencent.tmgp.birdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.tmgp.birdq.capricorn.ArcMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

/** capricorn.ArcMenu and its ArcLayout. */
public class ArcMenuTest extends AppTestBase {

    private static void touchDown(View control) {
        long now = SystemClock.uptimeMillis();
        // Sends only ACTION_DOWN at (5, 5) with no matching ACTION_UP; the assertions after each
        // call show that the down alone toggles the menu.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        control.dispatchTouchEvent(down);
        down.recycle();
        idle();
    }

    @Test
    public void controlTogglesItemsAlongTheArcAndAnItemClickFolds() throws Exception {
        signIn(UserLoginType.QQ);
        Main main = startMain(false);
        // startMain(false) leaves the introduced flag unset, so Main starts in intro mode.
        assertTrue(Main.isIntroducing);

        // Three items from 180 to 270 degrees stand at 180 (left of centre), 225 and 270 (above
        // centre), since y points down.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fromDegrees, "180")
                .addAttribute(R.attr.toDegrees, "270")
                .addAttribute(R.attr.childSize, "40dp")
                .build();
        ArcMenu menu = new ArcMenu(main, attrs);
        List<View> items = new ArrayList<>();
        List<View> clicked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageView item = new ImageView(main);
            items.add(item);
            menu.addItem(item, clicked::add);
        }
        ((ViewGroup) main.findViewById(R.id.main)).addView(menu);
        idle();
        View control = menu.findViewById(R.id.control_layout1);

        touchDown(control);
        assertTrue(menu.isExpanded());
        assertFalse(Main.isIntroducing);
        assertTrue(MyAppPreference.getInstance().getmPreferences()
                .getBoolean(Constants.KEY_IS_USER_INTRODUCED, false));
        Set<String> places = new HashSet<>();
        for (View item : items) {
            assertEquals(View.VISIBLE, item.getVisibility());
            places.add(item.getLeft() + "," + item.getTop());
        }
        // Three distinct corners show the items spread along the arc rather than piling up at the
        // centre.
        assertEquals(3, places.size());
        View first = items.get(0), last = items.get(2);
        // Follows from the angles above: the item at 180 lies left of and below the one at 270.
        assertTrue(first.getLeft() < last.getLeft() && first.getTop() > last.getTop());

        touchDown(control);
        assertFalse(menu.isExpanded());
        // Folding hides the items without animating them back.
        assertEquals(View.INVISIBLE, first.getVisibility());

        touchDown(control);
        items.get(1).performClick();
        assertEquals(items.get(1), clicked.get(0));
        // Advances the clock one second so the fold that follows the click has happened before the
        // checks.
        idleFor(1000);
        assertFalse(menu.isExpanded());
        for (View item : items) {
            assertEquals(View.INVISIBLE, item.getVisibility());
        }
    }
}

/*
 * Runs the app as a scripted session: it launches MainActivity, grants storage, splits -Dsteps on
 * ';', and plays each step with a settle after it. mStack mirrors the back stack. Index 0 is the
 * MainActivity; settle pushes activities as they are started and pops them as they finish, and
 * top() is the screen that tap, type and back act on. Steps, toasts, and screens started and
 * closed are printed to stdout. For type, everything after the first comma is typed, commas
 * included.
 */
package com.calnotix.qxjh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.support.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app in Robolectric against the servers' stand-in,
 * grants the storage permission, then plays the steps of -Dsteps="..." separated by ';':
 * a MainActivity method as Unity calls it (Login(1), TrackEvent(lvl,level,3), InitSdk()), restart,
 * tap(viewId), type(viewId,text), back, screen (prints the texts shown). Unity's messages, toasts
 * and screens started are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index 0 is always a MainActivity, because restart empties the list and launches a new one,
     * and settle never pops index 0.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * How many toasts have been printed already, so settle prints only new ones.
     */
    private int mToasts;

    @Test
    public void start() throws Exception {
        mStack.add(AppHarness.launch());
        System.out.println("== MainActivity started");
        settle();
        if (AppHarness.grantStorage(top())) {
            System.out.println("== storage permission granted");
        }
        settle();
        // An empty property gives one empty step, which is skipped; trim allows spaces around ';'.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                System.out.println("== " + step);
                play(step);
                settle();
            }
        }
    }

    private void play(String step) throws Exception {
        // For "TrackEvent(lvl,level,3)", the name is "TrackEvent" and the argument is
        // "lvl,level,3". lastIndexOf keeps inner parentheses in the argument, and a step with no
        // '(' gets an empty argument.
        int open = step.indexOf('(');
        String name = open < 0 ? step : step.substring(0, open);
        String arg = open < 0 ? "" : step.substring(open + 1, step.lastIndexOf(')'));
        if (name.equals("restart")) {
            // Closes every screen from the top down before launching a new MainActivity.
            while (!mStack.isEmpty()) {
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
            }
            mStack.add(AppHarness.launch());
        } else if (name.equals("tap")) {
            find(arg).performClick();
        } else if (name.equals("type")) {
            ((TextView) find(arg.substring(0, arg.indexOf(',')))).setText(arg.substring(arg.indexOf(',') + 1));
        } else if (name.equals("back")) {
            // A showing dialog gets the back press first, as it would on a device.
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (name.equals("screen")) {
            printTexts(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView());
        } else {
            // The first public method with that name wins, so overloads are not told apart. A
            // method with no parameters is called with none. Otherwise it gets one argument: an
            // int if its first parameter is int, else the whole argument string.
            // TrackEvent(lvl,level,3), for example, receives the single string "lvl,level,3".
            for (Method m : MainActivity.class.getMethods()) {
                if (m.getName().equals(name)) {
                    Class<?>[] types = m.getParameterTypes();
                    m.invoke(mStack.get(0).get(), types.length == 0 ? new Object[0]
                            : new Object[]{types[0] == int.class ? (Object) Integer.parseInt(arg) : arg});
                    return;
                }
            }
            // An unknown name only prints; the session goes on with the next step.
            System.out.println("no such method on MainActivity: " + name);
        }
    }

    /** Runs the app for a while, following the screens it starts and closes. */
    private void settle() {
        // Defaults to 2500 ms and can be changed with -Dsettle. The loop runs in 50 ms slices, so
        // toasts and screens are handled as they appear.
        long end = System.currentTimeMillis() + Long.getLong("settle", 2500);
        while (System.currentTimeMillis() < end) {
            AppHarness.idleFor(50);
            // Only the latest toast text is printed, so two toasts in one slice print once.
            if (ShadowToast.shownToastCount() != mToasts) {
                mToasts = ShadowToast.shownToastCount();
                System.out.println("Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            for (int i = 0; i < mStack.size(); i++) {
                // One intent per activity is taken in each slice; the rest wait for the next
                // slice.
                Intent intent = shadowOf(mStack.get(i).get()).getNextStartedActivity();
                // Permission requests are skipped here because grantStorage answers them.
                if (intent == null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    continue;
                }
                if (intent.getComponent() == null) {
                    // a sign-in screen of an outside service: nobody completes it, the user backs out
                    System.out.println("== " + intent.getAction() + " not completed: cancelled");
                    shadowOf(mStack.get(i).get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
                    continue;
                }
                String cls = intent.getComponent().getClassName();
                if (cls.equals(MainActivity.class.getName())) {
                    // singleTask: the running MainActivity comes to the front, the screens above it close
                    while (mStack.size() > 1) {
                        mStack.remove(mStack.size() - 1).pause().stop().destroy();
                    }
                    // newIntent delivers the intent to onNewIntent, as a singleTask relaunch
                    // would.
                    mStack.get(0).newIntent(intent);
                    System.out.println("== MainActivity brought to the front");
                } else {
                    try {
                        // The class name comes from the intent; setup runs the new screen through
                        // its whole start-up lifecycle.
                        mStack.add(Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup());
                        System.out.println("== started " + cls);
                    } catch (ClassNotFoundException e) {
                        System.out.println("== cannot start " + cls);
                    }
                }
            }
            // At most one finishing screen is popped per slice, and never index 0.
            if (mStack.size() > 1 && top().isFinishing()) {
                System.out.println("== closed " + top().getClass().getName());
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
            }
        }
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    private Dialog dialog() {
        // getLatestDialog can return a dialog that has been dismissed, so only a showing one
        // counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String idName) {
        Dialog dialog = dialog();
        // The id is resolved by name against the top activity. The showing dialog is searched
        // first, then the activity.
        int id = ResourceUtil.findViewIdByName(top(), idName);
        View view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : top().findViewById(id);
    }

    private void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // A view without a positive id prints with an empty name.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("  " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

// Stand-in for the game's C++ side behind AppActivity's natives: prints each call and keeps it for the tests.
package com.belrelix.game;

import com.belrelix.cpp.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    public static final List<String> calls = new ArrayList<>();

    @Implementation protected void callSuccess(String productID) { call("callSuccess " + productID); }
    @Implementation protected void callError(String productID) { call("callError " + productID); }
    @Implementation protected void callInfo(String[] arr) { call("callInfo " + Arrays.toString(arr)); }

    static void call(String line) {
        System.out.println(line);
        calls.add(line);
    }
}

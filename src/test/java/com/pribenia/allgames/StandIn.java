/*
 * Helpers shared by the Robolectric tests. One HTTPS file server per JVM serves a temporary copy
 * of stubs/data. launch keeps the popular-games fragments from staying resumed. The waits pump the
 * main looper until a view shows data. serveSampleData must run before serve or stopServer,
 * because folder and server are null until then. The list readers build cells straight from a
 * list's adapter instead of reading laid-out children.
 */
package com.pribenia.allgames;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.games.HostFragment;
import app.games.PopularGamesFragment;
import stubs.ConfigServer;

/** Test helper: the stand-in config server on a copy of stubs/data, and waiting on the main looper. */
public final class StandIn {
    /**
     * Static, so the temporary folder and the server outlive each test and are reused by every
     * test class in the JVM. serve resolves paths against this folder, so calling serve before
     * serveSampleData throws a NullPointerException.
     */
    private static Path folder;
    /**
     * Null after stopServer, which makes the next serveSampleData start a new server on the same
     * folder and port.
     */
    private static ConfigServer server;

    private StandIn() {
    }

    /** Starts the server once per JVM and restores the sample data that a test may have changed. */
    public static synchronized void serveSampleData() throws Exception {
        if (folder == null) {
            folder = Files.createTempDirectory("stub-data");
        }
        if (server == null) {
            server = ConfigServer.start(folder, 443);
        }
        // Reverse order puts every path after its own children ("a/b" sorts before "a"), so files
        // are deleted before the directories that hold them, which must be empty by then. The root
        // itself is kept, because the running server still serves from it.
        try (Stream<Path> files = Files.walk(folder)) {
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(folder)).forEach(p -> p.toFile().delete());
        }
        // Resolved against the JVM's working directory, so the tests must run from the directory
        // that holds stubs/data.
        Path data = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(data)) {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before any file is copied into it.
            for (Path source : (Iterable<Path>) files::iterator) {
                Path target = folder.resolve(data.relativize(source).toString());
                // The first walked entry is stubs/data itself, whose relative path is empty, so
                // its target is folder. createDirectories accepts a directory that already exists.
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy without options throws if the target exists, which the deletion
                    // above rules out.
                    Files.copy(source, target);
                }
            }
        }
    }

    /**
     * Launches MainActivity with its hubs paused. The hub's strip of popular games scrolls itself
     * while the hub is resumed, and each frame moves Robolectric's clock on, so idling the main
     * looper would never end; each hub is paused as soon as it resumes, as when it is left, which
     * stops its strip.
     */
    public static MainActivity launch() {
        // buildActivity creates the activity but runs none of its lifecycle until setup below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Registered before setup, so the callback sees fragments added during the activity's
        // creation. Passing true makes it fire for fragments in child fragment managers too.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                if (fragment instanceof PopularGamesFragment) {
                    // Capping the fragment's lifecycle at STARTED takes it from RESUMED back
                    // through onPause. The commit is asynchronous, so the pause happens on a later
                    // main looper pass.
                    fragment.getParentFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commit();
                }
            }
        }, true);
        // setup runs create, start, postCreate, resume and visible in that order, then returns the
        // activity.
        return controller.setup().get();
    }

    /** The fragment that the hub shows in place of its content: a category screen, or null. */
    public static Fragment shownInHub(MainActivity activity) {
        return inHub(activity, R.id.maincontenar);
    }

    /** The fragment that the hub page holds in the given container, or null. */
    public static Fragment inHub(MainActivity activity, int containerId) {
        // Only the first HostFragment is asked. If that fragment holds nothing in the container,
        // the result is null even when a later one holds something.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HostFragment) {
                return page.getChildFragmentManager().findFragmentById(containerId);
            }
        }
        return null;
    }

    /** How many receivers are registered for connectivity changes. */
    public static int connectivityReceivers() {
        // Robolectric's shadow of the application matches registered receivers against the
        // connectivity action. The count therefore rises with each registration and falls again on
        // unregistering.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size();
    }

    /** Stops the server, as when the app's servers are down; serveSampleData starts it again. */
    public static synchronized void stopServer() {
        // server is null when no server is running, so calling stopServer twice in a row throws a
        // NullPointerException.
        server.stop();
        server = null;
    }

    /** Replaces (or, with null, removes) the file that the server answers for host/path. */
    public static void serve(String hostAndPath, String body) throws IOException {
        // hostAndPath is resolved against the served folder, so its first segment must be the host
        // name, as in "example.org/config.json".
        Path file = folder.resolve(hostAndPath);
        if (body == null) {
            // Removing a file that was never there is not an error.
            Files.deleteIfExists(file);
        } else {
            Files.createDirectories(file.getParent());
            // getBytes uses the platform's default charset.
            Files.write(file, body.getBytes());
        }
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Uses wall-clock time rather than Robolectric's clock, because the server answers on real
        // threads. The sleep below gives those threads time between looper passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task already due on the main looper, such as callbacks posted once a
            // response has arrived.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop ends here.
                fail("timed out waiting on the main looper");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity that the activity starts, and returns its intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each result is kept in the
        // one-element array instead of being read twice.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper for a while, for requests that are expected to change nothing. */
    public static void settle() throws InterruptedException {
        // Always runs for the full 1.5 seconds, since there is no condition to end on. A caller
        // can only check afterwards that nothing changed.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first list under root that has an adapter, or null. */
    public static RecyclerView grid(View root) {
        // A list whose adapter is still unset is passed over. The search is depth-first in child
        // order, so the first match in view order wins.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = grid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a list under root shows games, and returns it. */
    public static RecyclerView gridWithGames(View root) throws InterruptedException {
        // grid is searched afresh on every pass, so a list that appears or gets its adapter after
        // the wait has begun is still found.
        waitUntil(() -> grid(root) != null && grid(root).getAdapter().getItemCount() > 0);
        return grid(root);
    }

    /** The cell that a list's adapter binds for position, as the list would show it. */
    public static View cell(RecyclerView list, int position) {
        // Creates and binds a new holder on every call, outside the list's layout and recycling,
        // so this works on lists that were never measured. Every position gets view type 0.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The game names that a list shows. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // A null list gives an empty list of names, because the loop condition checks list before
        // its adapter.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            // Each cell must have a TextView with the newd module's game_name id. Otherwise the
            // lookup or the cast fails with an exception.
            names.add(((TextView) cell(list, i).findViewById(com.pribenia.allgames.newd.R.id.game_name)).getText().toString());
        }
        return names;
    }
}

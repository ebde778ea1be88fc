package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import promo.PromoServer;

/**
 * The host's part for the tests: starts the app as the launcher does, creates each activity the
 * app starts, answers the gallery picker, and runs the promo server's stand-in on the proxy port.
 */
public abstract class Host {
    PromoServer promoServer;

    @Before
    public void startProcess() throws Exception {
        Launcher.startProviders();
        ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        LegacyMediaStore legacyMedia = new LegacyMediaStore(media);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        legacyMedia.attachInfo(app(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, legacyMedia);
        SlideApplication.bitmapList.clear();
        SlideApplication.borderColor = Color.WHITE;
    }

    @After
    public void endProcess() {
        if (promoServer != null) {
            promoServer.stop();
        }
        // Glide outlives a test in this JVM; the next test's gallery reuses the same URIs.
        Glide.tearDown();
    }

    /**
     * The MediaStore of Android 10, which lets an app with legacy storage (as this one asks)
     * register a file it wrote by its path (_data). Robolectric's fake MediaStore refuses any
     * path, so this one drops it and hands the rest on.
     */
    static class LegacyMediaStore extends ContentProvider {
        final ContentProvider media;

        LegacyMediaStore(ContentProvider media) {
            this.media = media;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return media.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return media.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.remove(MediaStore.MediaColumns.DATA);
            return media.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return media.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return media.update(uri, values, selection, selectionArgs);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return media.openFile(uri, mode);
        }
    }

    void startPromoServer() throws Exception {
        promoServer = new PromoServer(Integer.getInteger("http.proxyPort"), Paths.get("stubs/promo/site"));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while background work (AsyncTask, Picasso, Glide) goes on. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the app's AsyncTasks are done and nothing more is queued. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            Thread.sleep(10);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Creates the activity that the given one started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** From the launcher to the main screen, whose permission dialog the user answers. */
    static MainNewActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle(3100);
        MainNewActivity main = follow(splash, MainNewActivity.class);
        answerPermissions(main);
        return main;
    }

    /**
     * The user's answer to the system's permission dialog that the activity opened last: each
     * permission as granted (grantStorage) or not.
     */
    static void answerPermissions(Activity activity) {
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = app().checkSelfPermission(names[i]);
        }
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * From the start to the merge screen of the given mode, with the given pictures picked, once
     * Glide has shown them.
     */
    static <T extends VerticalMerge> T openMerge(String button, Class<T> screen, Uri... pictures) throws InterruptedException {
        grantStorage();
        MainNewActivity main = startApp();
        main.findViewById(R.id.startButton).performClick();
        ChooseOption choose = follow(main, ChooseOption.class);
        choose.findViewById(button.equals("horizontal") ? R.id.horizontal : R.id.vertical).performClick();
        pick(choose, pictures);
        T merge = follow(choose, screen);
        waitUntil(() -> Arrays.stream(merge.imageViews).allMatch(cell -> cell.getDrawable() instanceof BitmapDrawable));
        return merge;
    }

    /** The user's answer to the gallery picker the activity opened last. */
    static void pick(Activity activity, Uri... pictures) {
        pick(activity, shadowOf(activity).getNextStartedActivity(), pictures);
    }

    /** The user's answer to the given gallery request, delivered to the activity. */
    static void pick(Activity activity, Intent request, Uri... pictures) {
        Intent answer = new Intent();
        ClipData clip = ClipData.newRawUri("", pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(pictures[i]));
        }
        answer.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** A picture in the gallery: the left half one colour, the right half another. */
    static Uri picture(int left, int right, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(right);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "picture.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    static Bitmap decode(String uri) throws Exception {
        try (InputStream in = app().getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** How many of the bitmap's pixels are exactly the given colour. */
    static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

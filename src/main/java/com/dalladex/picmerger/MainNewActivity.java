/*
 * Runs the launcher screen of the app: a full-screen background image, a pulsing start button that
 * opens ChooseOption once storage permissions are granted, a native ad card, and a back-button
 * exit panel that lists other apps. When a network is connected, onCreate starts two promotion
 * feeds: GetImagesTask reads a JSON list into fifteen fixed slots through updateAd and
 * GetImageClass, while parseUrl has DownloadurlTask save an XML file that ReadUrlTask parses into
 * the apkIds, appNames and imageUrls arrays shown by ImageAdapter in the grid. Both feeds are
 * fetched in background tasks and applied to views in onPostExecute on the UI thread. Store links
 * open a market: URI first and fall back to the web store page.
 */
package com.dalladex.picmerger;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressWarnings("deprecation")
public class MainNewActivity extends AppCompatActivity {

    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    /**
     * Request code for the read-storage check; onRequestPermissionsResult has no case for it, so
     * its outcome only matters on the next tap.
     */
    public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the write-storage check and the only code onRequestPermissionsResult acts
     * on.
     */
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    /**
     * Request code for the combined camera and storage request made in onCreate.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    Snackbar snackbar;
    AdLoader adLoader;
    NativeAd nativeAd;
    CardView cardView;
    Button privacyButton;
    GridView gridView;
    TextView moreAppsText;
    ImageView frontScreenView;
    RelativeLayout gifLayout;
    Bitmap backgroundBitmap;
    /**
     * Set to true by GetImageClass once a slot button has received its scaled image.
     */
    boolean imageSet;
    ImageButton startButton;
    ImageView logoView;
    int screenWidth;
    int screenHeight;
    /**
     * Set to true once ImageAdapter has rendered at least one grid cell.
     */
    boolean gridShown;
    RelativeLayout exitLayout;
    Button appCancelButton;
    Button appExitButton;
    /**
     * Assigned at construction; it is only used as a Context from onCreate onward, after the
     * activity is attached.
     */
    Context context = this;
    /**
     * Source of the XML app list that DownloadurlTask saves to disk for the exit grid.
     */
    String exitAdUrl = "http://203.0.113.10/ads/exitad_new.xml";
    /**
     * apkIds, imageUrls and appNames are parallel arrays, so index i describes one app in each;
     * they stay null until ReadUrlTask has parsed the XML.
     */
    String[] apkIds = null;
    String[] imageUrls = null;
    String[] appNames = null;
    boolean suppressExitAd;
    /**
     * Source of the JSON app list that fills the fifteen fixed slots.
     */
    String firstScreenAdUrl = "http://203.0.113.10/FirstScreenAd.json";
    /**
     * Parallel lists appended in step by GetImagesTask, so each index refers to one app; they are
     * never cleared, so a second run would append duplicates.
     */
    ArrayList<String> imageUrlList = new ArrayList<>();
    ArrayList<String> appNameList = new ArrayList<>();
    ArrayList<String> apkIdList = new ArrayList<>();

    /**
     * Returns true only when the permission is already held or the device is below API 23;
     * otherwise it starts the system request and returns false, so the caller must be tapped again
     * after the user grants it.
     */
    private boolean checkPermissionReadExtStorage(int requestCode) {
        boolean result = false;
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, requestCode);
            } else
                result = true;
        } else
            result = true;

        return result;
    }

    /**
     * Same pattern as the read check: true when already granted or below API 23, false after
     * firing a request whose result comes back through onRequestPermissionsResult with the given
     * code.
     */
    private boolean checkPermissionWriteExtStorage(int requestCode) {
        boolean result = false;
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            } else
                result = true;
        } else
            result = true;

        return result;
    }

    /**
     * Clears the app's cache directory; any exception is swallowed, so callers such as onDestroy
     * never see a failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: children go first so the directory is empty when dir.delete() runs. The
     * first child that fails to delete stops the walk and returns false, leaving later siblings in
     * place; a null or non-existent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Requests one native ad; on success the ad card replaces the background image, and on failure
     * the background image is shown and the card hidden.
     */
    public void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {

                // isLoading is true only while the loader still has more ads to fetch, so until
                // then the plain background stays up.
                if (adLoader.isLoading()) {
                    frontScreenView.setImageBitmap(backgroundBitmap);
                    cardView.setVisibility(View.INVISIBLE);

                } else {
                    // The previous ad is destroyed before being replaced so only the current ad
                    // holds resources; onDestroy releases the last one.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = ad;
                    FrameLayout frameLayout =
                            findViewById(R.id.fl_adplaceholder_main);
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);


                    if (nativeAd != null) {
                        cardView.setVisibility(View.VISIBLE);
                        frontScreenView.setImageBitmap(null);
                        // Built with both the ad and the inflated view before that view is put
                        // into the placeholder.
                        new PopulateUnifiedNativeAdView(ad, adView);

                        // Clearing the placeholder first keeps a single ad view in it when a later
                        // ad arrives.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                }

            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                frontScreenView.setImageBitmap(backgroundBitmap);
                cardView.setVisibility(View.INVISIBLE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void loadImages() {
        new GetImagesTask().execute();
    }

    public void freeMemory() {

        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Asks the platform for this process's importance; anything other than foreground counts as
     * backgrounded. Every store and browser launch checks this first so no activity is started
     * while the app is not in front. Any exception reports false, which lets the launch go ahead.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or an empty list
     * gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Back never closes the activity directly: it dismisses any permission snackbar and shows the
     * exit panel, and only its exit button calls finish().
     */
    @Override
    public void onBackPressed() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        exitLayout.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Below API 16 fullscreen has to be set on the window before the content view is attached.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialization runs asynchronously; the ad request right after does not wait for this
        // callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus d) {
            }
        });
        // The ad callbacks touch cardView and frontScreenView, which are looked up further down;
        // this works because the callbacks fire after onCreate has returned.
        loadAdmobNativeAd();
        // Replaces the VM policy with one that has no checks enabled.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        String[] PERMISSIONS_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result for this combined request uses RC_HANDLE_CAMERA_PERM, which the permission
        // callback does not handle, so a denial here shows no snackbar.
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, RC_HANDLE_CAMERA_PERM);

        startButton = findViewById(R.id.startButton);
        final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimationreverse);
        startButton.startAnimation(pulse);

//        ============================== My Fonts ==============================
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Cond.otf");
//        ============================== My Fonts ==============================

        cardView = findViewById(R.id.card_view);
        // Hidden until a native ad actually loads.
        cardView.setVisibility(View.INVISIBLE);
        frontScreenView = findViewById(R.id.front_screen);
        gifLayout = findViewById(R.id.gif);
        privacyButton = findViewById(R.id.privacybtn);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "http://203.0.113.10/privacypolicynew.php";
                Uri uriUrl = Uri.parse(url);
                // The browser is only opened while this app is in the foreground.
                if (!isApplicationSentToBackground(MainNewActivity.this)) {
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(launchBrowser);
                }
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // The decoded drawable is fitted to the screen; for example a 1000x2000 image on a
        // 1080x1920 screen scales by 0.96 to 960x1920.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.front_screen);
        backgroundBitmap = resizeImageToNewSize(backgroundBitmap, screenWidth, screenHeight);
        frontScreenView.setImageBitmap(backgroundBitmap);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both checks must return true in the same tap, so on a fresh install the first
                // tap only triggers the write request and the next tap the read request.
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)) {
                    if (checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                        if (!isApplicationSentToBackground(MainNewActivity.this)) {
                            Intent i = new Intent(getApplicationContext(), ChooseOption.class);
                            // Reorder-to-front reuses an existing ChooseOption instance instead of
                            // stacking a new one.
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                            suppressExitAd = false;
                        }
                    }
                }
            }
        });


//        ============================== More APP code  ==============================
        logoView = findViewById(R.id.logo);
        moreAppsText = findViewById(R.id.text_moreapps);
        // The exit panel starts hidden and is shown only from onBackPressed.
        exitLayout = findViewById(R.id.exit_layout_more_apps);
        exitLayout.setVisibility(View.INVISIBLE);
        gridView = findViewById(R.id.gridView1);
        // Without a connection neither feed is requested, so the grid and slots stay empty and the
        // more-apps text stays visible.
        if (isConnectingToInternet()) {
            loadImages();
            parseUrl();
            moreAppsText.setVisibility(View.INVISIBLE);
        }


//        ============================== More App code ==============================
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                if (!isApplicationSentToBackground(MainNewActivity.this)) {
                    try {
                        // position indexes apkIds, the same array the adapter uses to build the
                        // cell, so the tapped cell and the opened store page match.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apkIds[position])));
                    } catch (ActivityNotFoundException exp) {


                        // Reached when no installed app handles the market: scheme, so the web
                        // store page opens instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apkIds[position])));

                    }
                }
            }
        });

        appCancelButton = findViewById(R.id.app_cancel);
        appExitButton = findViewById(R.id.app_exit);
        appCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the panel returns to the launcher screen without finishing.
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });

        appExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                suppressExitAd = false;
                finish();
            }
        });

//        ========================== More App code ==========================
        findViewById(R.id.more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isApplicationSentToBackground(MainNewActivity.this)) {
                    try {
                        // Both branches open the same https developer page, so the catch retries
                        // the identical intent.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));
                    } catch (ActivityNotFoundException exp) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));

                    }
                }
            }
        });
//        ========================== More App code ==========================

    }

    @Override
    protected void onDestroy() {
        // The native ad and the background bitmap are released here; the bitmap is nulled after
        // recycle so nothing draws a recycled bitmap.
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        // Clears the cache directory each time the activity is destroyed.
        deleteCache(this);
        freeMemory();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE:
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    Environment.getExternalStorageDirectory().canWrite();

                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                } else {
                    // Indefinite duration keeps the message up until the user grants the
                    // permission, presses back, or a later grant dismisses it.
                    snackbar = Snackbar.make(findViewById(android.R.id.content),
                            "App Requires Storage Permissions Please Enable it",
                            Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens this app's system settings page so the user can grant storage
                            // there; the flags launch it as a separate task that is not kept in
                            // recents or history.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });

                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // Looks up the snackbar's message view by id to recolor it white over the
                    // default background.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();


                }

                break;
        }
    }

    /**
     * Backs the exit-panel grid with the apkIds, appNames and imageUrls arrays; getCount relies on
     * apkIds, so the adapter is only attached after ReadUrlTask has filled them.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context con;
        LayoutInflater inflater = null;

        public ImageAdapter(Context context) {
            System.out.println("^^^^^^^^^^^^^ grid view ");
            con = context;
        }

        @Override
        public int getCount() {
            return apkIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflation happens only when there is no recycled view to reuse.
            if (convertView == null) {
                inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gridimagelist1, null);
            }
            // Once any cell is drawn, the logo and the more-apps text are hidden so the grid shows
            // in their place.
            logoView.setVisibility(View.INVISIBLE);
            moreAppsText.setVisibility(View.INVISIBLE);
            // A new Holder is built on every call and not stored on the view, so the child views
            // are looked up each time.
            Holder holder = new Holder();
            RelativeLayout appNameLayout = convertView.findViewById(R.id.layout_shape);
            holder.imageView = convertView.findViewById(R.id.imageView1);
            holder.titleView = convertView.findViewById(R.id.textView1);
            holder.titleView.setText(appNames[position]);
            gridShown = true;
            // The placeholder shows until the download finishes; fit and centerInside scale the
            // image to the cell without cropping.
            Picasso.get().load(imageUrls[position]).placeholder(R.drawable.ad_logo).fit().centerInside().into(holder.imageView);
            return convertView;
        }

        public class Holder {
            ImageView imageView;
            TextView titleView;
        }
    }

    /**
     * Maps the clicked slot's id, app_id1 through app_id15, to indexes 0 through 14 of apkIdList.
     * With no JSON entries at all it opens a publisher search instead of a single app page.
     */
    public void openStore(View v) {
        if (apkIdList.isEmpty()) {
            if (!isApplicationSentToBackground(this)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Developer")));
                } catch (Exception x) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Developer")));
                }
            }
        } else {
            String url = "com.example.echonatureeditor";
            // A slot that the server's list leaves unfilled keeps the default app.
            try {
                switch (v.getId()) {
                    case R.id.app_id1:
                        url = apkIdList.get(0);
                        break;
                    case R.id.app_id2:
                        url = apkIdList.get(1);
                        break;
                    case R.id.app_id3:
                        url = apkIdList.get(2);
                        break;
                    case R.id.app_id4:
                        url = apkIdList.get(3);
                        break;
                    case R.id.app_id5:
                        url = apkIdList.get(4);
                        break;
                    case R.id.app_id6:
                        url = apkIdList.get(5);
                        break;
                    case R.id.app_id7:
                        url = apkIdList.get(6);
                        break;
                    case R.id.app_id8:
                        url = apkIdList.get(7);
                        break;
                    case R.id.app_id9:
                        url = apkIdList.get(8);
                        break;
                    case R.id.app_id10:
                        url = apkIdList.get(9);
                        break;
                    case R.id.app_id11:
                        url = apkIdList.get(10);
                        break;
                    case R.id.app_id12:
                        url = apkIdList.get(11);
                        break;
                    case R.id.app_id13:
                        url = apkIdList.get(12);
                        break;
                    case R.id.app_id14:
                        url = apkIdList.get(13);
                        break;
                    case R.id.app_id15:
                        url = apkIdList.get(14);
                        break;
                }
            } catch (IndexOutOfBoundsException e) {
            }
            // The default id is used when the clicked view matches no slot case or its index is
            // beyond the list.
            if (!isApplicationSentToBackground(this)) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
                } catch (ActivityNotFoundException exp) {


                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));

                }
            }
        }
    }

    /**
     * Parses the XML saved by DownloadurlTask from the app's private PicMerger directory into the
     * grid arrays; doInBackground returns null when the file is missing or unparseable.
     */
    public class ReadUrlTask extends AsyncTask<String, Void, NodeList> {
        protected void onPreExecute() {

        }

        @Override
        protected  NodeList doInBackground(String... params) {
            NodeList nodeList1 = null;
            System.out.println("^^^^^^^^^^^^^ dobackground nodelist ");
            try {

                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // getDir creates the directory if needed, so this path matches the one
                // DownloadurlTask writes to.
                File directory = cw.getDir("PicMerger", Context.MODE_PRIVATE);
                File myFile = new File(directory, "exitadd.xml");
                FileInputStream fIn = new FileInputStream(myFile.getPath());


                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder2 = factory.newDocumentBuilder();
                Document document1 = builder2.parse(new InputSource(fIn));
                fIn.close();

                // normalize the document
                document1.getDocumentElement().normalize();
                // Each application element describes one grid entry.
                nodeList1 = document1.getElementsByTagName("application");
                System.out.println("Node" + nodeList1.getLength());
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
            }
            return nodeList1;
        }


        @Override
        protected void onPostExecute(NodeList nodeList) {


            System.out.println("^^^^^^^^^^^^^ onPost node ");
            String value1 = null, value2 = null, value3 = null;
            try {
                // Made here on the UI thread, so a second parse never swaps them under the grid.
                apkIds = new String[nodeList.getLength()];

                appNames = new String[nodeList.getLength()];

                imageUrls = new String[nodeList.getLength()];

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);

                    // Only the first apkid element and its first child text are read; the same
                    // holds for appname and imageurl.
                    NodeList name1 = element.getElementsByTagName("apkid");
                    Element node = (Element) name1.item(0);
                    NodeList name11 = node.getChildNodes();
                    value1 = name11.item(0).getNodeValue();
                    apkIds[i] = value1;
                    System.out.println("+++++value1" + apkIds.length);

//                ========= NAME NODES ========

                    NodeList name2 = element.getElementsByTagName("appname");
                    Element node2 = (Element) name2.item(0);
                    NodeList name22 = node2.getChildNodes();
                    value2 = name22.item(0).getNodeValue();
                    appNames[i] = value2;
                    System.out.println("++++++value2" + appNames.length);

//                 ======== IMAGEURL NODE =========

                    NodeList name3 = element.getElementsByTagName("imageurl");
                    Element node3 = (Element) name3.item(0);
                    NodeList name33 = node3.getChildNodes();
                    value3 = name33.item(0).getNodeValue();
                    imageUrls[i] = value3;
                    System.out.println("+++++++++++value3" + imageUrls.length);

                }
                // All three arrays were just allocated above, so this test is always true when
                // reached.
                if (apkIds != null && imageUrls != null && appNames != null) {
                    gridView.setAdapter(new ImageAdapter(MainNewActivity.this));
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Downloads the exit-ad XML into the private file that ReadUrlTask parses; it always returns
     * null, so success and failure reach onPostExecute alike.
     */
    public class DownloadurlTask extends AsyncTask<String, Void, URLConnection> {
        protected void onPreExecute() {

        }

        @Override
        protected URLConnection doInBackground(String... params) {
            System.out.println("^^^^^^^^^^^^^ dobackground ");
            try {
                URL url = new URL(exitAdUrl);

                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.connect();
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("PicMerger", Context.MODE_PRIVATE);
                File mypath = new File(directory, "exitadd.xml");
                // The old copy is deleted and recreated, so the new download replaces the whole
                // file instead of overwriting part of it.
                if (mypath.exists()) {
                    if (mypath.delete()) {
                        System.out.println("******* file Deleted :");
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                mypath.createNewFile();
                FileOutputStream os = new FileOutputStream(mypath);

                InputStream is = httpConnection.getInputStream();
                httpConnection.getContentLength();

                int size = 0;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read, up to 1024.
                while ((size = is.read(buffer)) > 0) {
                    os.write(buffer, 0, size);
                }
                // On an IOException partway through, these closes are skipped and the partly
                // written file is left for ReadUrlTask.
                os.close();
                is.close();
                httpConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(URLConnection result) {

            System.out.println("^^^^^^^^^^^^^ onPost ");
            // Starts a parse after every download attempt, so a failed download parses whatever
            // file is already on disk.
            new ReadUrlTask().execute();
        }
    }

    /**
     * Starts a download and a parse together; the parse started here may read a file from an
     * earlier run, and the one launched from DownloadurlTask.onPostExecute rebuilds the grid from
     * the fresh file.
     */
    public void parseUrl() {
        System.out.println("^^^^^^^^^^^^^ parse url ");

        new DownloadurlTask().execute();
        new ReadUrlTask().execute();
    }

    /**
     * Keeps the aspect ratio and scales by the smaller of the two ratios so the result fits inside
     * the bounds. For example a 512x512 source with bounds 360x640 gives ratios 0.703 and 1.25,
     * takes 0.703, and returns 360x360. When the source already matches the bounds exactly it is
     * kept at that size.
     */
    public Bitmap resizeImageToNewSize(Bitmap src, int maxWidth, int maxHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        float rate = 0.0f;
        float dstWidth = maxWidth;
        float dstHeight = maxHeight;
        if ((height != maxHeight) || (width != maxWidth)) {
            // scale by the smaller ratio so the image fits inside the bounds
            rate = dstWidth / ((float) width);
            float rate0 = dstHeight / ((float) height);
            // Takes the height ratio when it is less than or equal to the width ratio.
            if (!(rate < rate0)) {
                rate = rate0;
            }
            dstHeight = height * rate;
            dstWidth = width * rate;
        }
        return Bitmap.createScaledBitmap(src, (int) dstWidth, (int) dstHeight, true);
    }

    /**
     * Downloads one slot image in the background and shows it, scaled down, on the slot's
     * ImageButton.
     */
    public class GetImageClass extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;
        private ImageButton b;

        private GetImageClass(String imageUrl, ImageButton b) {
            this.imageUrl = imageUrl;
            this.b = b;
        }

        /**
         * Any failure, including a network or decode error, yields null instead of throwing.
         */
        protected Bitmap doInBackground(String... s) {
            try {
                URL url = new URL(imageUrl);
                URLConnection uc = url.openConnection();

                InputStream in = uc.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception ex) {
                return null;
            }
        }

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The first image to arrive collapses the gif layout to zero height, setting the
            // height field directly on its layout params.
            gifLayout.getLayoutParams().height = 0;
            try {

                // Bounds are a third of the screen, for example 360x640 on a 1080x1920 screen. A
                // null bitmap from a failed download makes this call throw; the catch absorbs it
                // and the button keeps its previous image.
                Bitmap resizedbitmap = resizeImageToNewSize(bitmap, screenWidth / 3, screenHeight / 3);
                b.setImageBitmap(resizedbitmap);
                imageSet = true;


            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the JSON app list in the background into the three lists, then fills one slot per
     * entry on the UI thread.
     */
    private class GetImagesTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            System.out.println("Hi Hello entered");
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(firstScreenAdUrl);
            System.out.println("Response from url: " + jsonStr);
            System.out.println("Hi Hello entered 3");
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON ends the task with the lists untouched.
                        return null;
                    }

                    // Getting JSON Array node
                    JSONArray jsonArr = jsonObj.getJSONArray("Category");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject c = jsonArr.getJSONObject(i);

                        String imageUrl = c.getString("imageurl");
                        String name = c.getString("appname");
                        String apkId = c.getString("apkid");

                        imageUrlList.add(imageUrl);
                        appNameList.add(name);
                        apkIdList.add(apkId);

                        System.out.println("######### Category1 array value are2 " + appNameList.get(i));
                        System.out.println("######### Category1 array value are3 " + imageUrlList.get(i));
                        System.out.println("######### Category1 array value are4 " + apkIdList.get(i));

                    }

                } catch (final JSONException e) {

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (apkIdList != null && imageUrlList != null && appNameList != null) {
                    // Index i of each list goes to slot i, so the lists must stay the same length.
                    for (int i = 0; i < apkIdList.size(); i++) {
                        System.out.println("Hi Hello entered 4");
                        updateAd(i, apkIdList.get(i), imageUrlList.get(i), appNameList.get(i));
                    }

                }
            } catch (Exception e) {

            }
            super.onPostExecute(result);
        }

    }

    /**
     * Fills one slot: positions 0 through 14 pick the matching app_id button and app_name label.
     * The label text is set immediately, the parent layout gets the slot background, and the image
     * arrives later from GetImageClass.
     */
    public void updateAd(int pos, String apkId, String imageUrl, String appName) {
        int id = 0;
        int id2 = 0;
        switch (pos) {
            case 0:
                id = R.id.app_id1;
                id2 = R.id.app_name1;
                break;
            case 1:
                id = R.id.app_id2;
                id2 = R.id.app_name2;
                break;
            case 2:
                id = R.id.app_id3;
                id2 = R.id.app_name3;
                break;
            case 3:
                id = R.id.app_id4;
                id2 = R.id.app_name4;
                break;
            case 4:
                id = R.id.app_id5;
                id2 = R.id.app_name5;
                break;
            case 5:
                id = R.id.app_id6;
                id2 = R.id.app_name6;
                break;
            case 6:
                id = R.id.app_id7;
                id2 = R.id.app_name7;
                break;
            case 7:
                id = R.id.app_id8;
                id2 = R.id.app_name8;
                break;
            case 8:
                id = R.id.app_id9;
                id2 = R.id.app_name9;
                break;
            case 9:
                id = R.id.app_id10;
                id2 = R.id.app_name10;
                break;
            case 10:
                id = R.id.app_id11;
                id2 = R.id.app_name11;
                break;
            case 11:
                id = R.id.app_id12;
                id2 = R.id.app_name12;
                break;
            case 12:
                id = R.id.app_id13;
                id2 = R.id.app_name13;
                break;
            case 13:
                id = R.id.app_id14;
                id2 = R.id.app_name14;
                break;
            case 14:
                id = R.id.app_id15;
                id2 = R.id.app_name15;
                break;

        }

        ImageButton b = findViewById(id);


        TextView tv = findViewById(id2);
        tv.setText(appName);

        // The button's parent must be a RelativeLayout for this cast to succeed.
        RelativeLayout rl = ((RelativeLayout) b.getParent());

        rl.setBackgroundResource(R.drawable.apps_bg_shape);

        new GetImageClass(imageUrl, b).execute();


    }

}

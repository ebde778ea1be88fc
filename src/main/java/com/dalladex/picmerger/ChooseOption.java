/*
 * Entry screen where the user picks a horizontal or vertical merge, grants storage access, picks
 * several gallery images and is sent to the matching merge screen. The two button handlers set
 * mergeMode, clear SlideApplication.bitmapList and open the picker; onActivityResult fills that
 * list with the chosen image URIs and routes by mergeMode. At startup, if a network is connected,
 * one task downloads an XML feed into a private file and a second parses it into three parallel
 * arrays. Those arrays feed a grid of tiles that open store pages. A banner ad stays hidden until
 * it loads, and mergeMode survives activity recreation through the saved instance state.
 */
package com.dalladex.picmerger;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChooseOption extends AppCompatActivity {
    /**
     * Only this request code is handled in onRequestPermissionsResult; results for the read
     * request are ignored there.
     */
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    /**
     * Matched in onActivityResult so that only results from the image picker are processed.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    ImageButton verticalButton;
    ImageButton horizontalButton;
    ImageView logoImage;
    TextView moreAppsText;
    AdView adView;
    /**
     * Source of the feed that DownloadurlTask saves as choose_ads.xml.
     */
    String adXmlUrl = "http://203.0.113.1/ads/startad_version1_new.xml";
    /**
     * appIds, appNames and imageUrls are parallel arrays: ReadUrlTask gives them one length, and
     * index i of each describes one grid tile. They stay null until a feed has been parsed.
     */
    String[] appIds = null;
    String[] appNames = null;
    String[] imageUrls = null;
    /**
     * Only carried through onSaveInstanceState and onRestoreInstanceState.
     */
    private Uri selectedImageUri = null;
    // "select", "horizontal" or "vertical"; decides which merge screen opens after picking
    String mergeMode = "select";
    GridView gridView = null;

    /**
     * Returns true below API 23 or when the permission is already held. Otherwise it shows the
     * system request with code i and returns false, so the caller must stop and the user taps
     * again after granting.
     */
    private boolean checkPermissionReadExtStorage(int i) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, i);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same contract as the read check, for write access.
     */
    private boolean checkPermissionWriteExtStorage(int i) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, i);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Grid adapter over the feed arrays: the count comes from appIds.length, so all three arrays
     * must be filled to the same length before setAdapter is called.
     */
    public class ImageAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        private Context mContext;

        public ImageAdapter(Context context) {
            this.mContext = context;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return ChooseOption.this.appIds.length;
        }

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            // The item is just the boxed position; tiles read the arrays by index instead.
            return Integer.valueOf(i);
        }

        @Override // android.widget.Adapter
        public long getItemId(int i) {
            return i;
        }

        @Override // android.widget.Adapter
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled tile view and inflates a new one only when none is passed in.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
                this.inflater = layoutInflater;
                view = layoutInflater.inflate(R.layout.gridimagelist2, null);
            }
            // Binding any tile hides the logo and the more-apps text, so those header views
            // disappear as soon as the grid shows content.
            ChooseOption.this.logoImage.setVisibility(View.INVISIBLE);
            ChooseOption.this.moreAppsText.setVisibility(View.INVISIBLE);
            // A fresh Holder is made on every call and is not stored as the view's tag; it only
            // groups the lookups.
            Holder holder = new Holder();
            RelativeLayout relativeLayout = view.findViewById(R.id.layout_shape);
            holder.image = view.findViewById(R.id.imageView1);
            holder.text = view.findViewById(R.id.textView1);
            holder.text.setText(ChooseOption.this.appNames[i]);
            // Picasso loads the remote image asynchronously, showing ad_logo until it arrives; fit
            // plus centerInside scales it into the view bounds while keeping its aspect ratio.
            Picasso.get().load(ChooseOption.this.imageUrls[i]).placeholder(R.drawable.ad_logo).fit().centerInside().into(holder.image);
            return view;
        }

        public class Holder {
            ImageView image;
            TextView text;

            public Holder() {
            }
        }
    }

    public void deleteTempFolder() {
        // On API 19 and below the temp folder lives under public external storage; newer versions
        // use the app-specific external files directory.
        File file = Build.VERSION.SDK_INT <= 19 ? new File(Environment.getExternalStorageDirectory() + "/Pic Merger/temp") : new File(getExternalFilesDir(null).getAbsolutePath() + "/temp");
        System.out.println("!!!!!!!!!! path delete" + file);
        if (file.isDirectory()) {
            String[] list = file.list();
            System.out.println("!!!!!!!!!! path chill " + list);
            try {
                // The folder is removed only after its entries are deleted, and an already empty
                // folder is left in place; any exception is swallowed.
                if (list.length != 0) {
                    for (String str : list) {
                        new File(file, str).delete();
                    }
                    file.delete();
                    System.out.println("!!!!!!!!!! path after" + file);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Reads this process's importance through getMyMemoryState. Anything other than
     * IMPORTANCE_FOREGROUND counts as background, and an exception yields false. Callers use it to
     * avoid starting activities while the app is not in front.
     */
    public boolean isApplicationSentToBackground(Context context) {
        try {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            if (runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        Toast makeText;
        super.onActivityResult(requestCode, resultCode, intent);
        // Ignores cancellations, other request codes and missing result data.
        if (requestCode != IMAGE_GALLERY_REQUEST || resultCode != RESULT_OK || intent == null) {
            return;
        }
        Uri data = intent.getData();
        // This branch runs when the picker also set a single URI. The selection must still arrive
        // as ClipData with two to 25 items; a lone URI without ClipData only produces the
        // minimum-two toast.
        if (data != null) {
            ClipData clipData = intent.getClipData();
            if (clipData == null) {
                Toast.makeText(this, "Please select minimum two images", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println("@@@@@@@@@@@ data clip" + clipData.getItemCount());
            if (clipData.getItemCount() > 25) {
                Toast.makeText(this, "Please select upto 25 images", Toast.LENGTH_SHORT).show();
                return;
            } else if (clipData.getItemCount() <= 1) {
                // This toast is stored and shown at the end of the method, not here.
                makeText = Toast.makeText(this, "Please select minimum two images", Toast.LENGTH_SHORT);
            } else if (clipData.getItemCount() <= 1) {
                return;
            } else {
                // Each picked URI is appended as a string. The button handler cleared the list
                // before the picker opened, so picking 3 images leaves a size of 3.
                for (int j = 0; j < clipData.getItemCount(); j++) {
                    Uri uri = clipData.getItemAt(j).getUri();
                    SlideApplication.bitmapList.add(uri.toString());
                }
                // Routing continues only when the list holds exactly the items just picked;
                // leftovers from elsewhere stop it.
                if (clipData.getItemCount() != SlideApplication.bitmapList.size()) {
                    return;
                }
                // mergeMode chooses the target screen. Its initial value, "select", opens nothing,
                // and no activity starts while the app is in the background.
                if (!this.mergeMode.equals("horizontal")) {
                    if (this.mergeMode.equals("vertical") && !isApplicationSentToBackground(this)) {
                        Intent intent2 = new Intent(getApplicationContext(), VerticalMerge.class);
                        // REORDER_TO_FRONT brings an existing instance of the merge screen forward
                        // instead of stacking a new one.
                        intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent2);
                        return;
                    }
                    return;
                } else if (!isApplicationSentToBackground(this)) {
                    Intent intent3 = new Intent(getApplicationContext(), HorizontalMerge.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent3);
                    return;
                } else {
                    return;
                }
            }
        } else if (intent.getClipData() == null) {
            return;
        } else {
            System.out.println("@@@@@@@@@@@ data getdata" + intent.getClipData());
            ClipData clipData2 = intent.getClipData();
            System.out.println("@@@@@@@@@@@ data getdatacount" + clipData2.getItemCount());
            if (clipData2.getItemCount() > 25) {
                Toast.makeText(this, "Please select upto 25 images", Toast.LENGTH_SHORT).show();
                return;
            }
            for (int j = 0; j < clipData2.getItemCount(); j++) {
                Uri uri = clipData2.getItemAt(j).getUri();
                SlideApplication.bitmapList.add(uri.toString());
            }
            if (clipData2.getItemCount() != SlideApplication.bitmapList.size()) {
                return;
            }
            if (!this.mergeMode.equals("horizontal")) {
                if (this.mergeMode.equals("vertical") && !isApplicationSentToBackground(this)) {
                    Intent intent4 = new Intent(getApplicationContext(), VerticalMerge.class);
                    intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent4);
                    return;
                }
                return;
            } else if (!isApplicationSentToBackground(this)) {
                Intent intent5 = new Intent(getApplicationContext(), HorizontalMerge.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent5);
                return;
            } else {
                return;
            }
        }
        // Reached only from the single-item case above, which shows the minimum-two message.
        makeText.show();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the action bar and requests fullscreen. The version check only matters below API
        // 16, and the flag is added again after the layout is set.
        getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_choose_option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.logoImage = findViewById(R.id.logo);
        this.moreAppsText = findViewById(R.id.text_moreapps);
        this.gridView = findViewById(R.id.gridView1);
        this.adView = findViewById(R.id.adView);
        // The banner is hidden until onAdLoaded makes it visible, and a failed load hides it
        // again.
        this.adView.setVisibility(View.GONE);
        this.adView.loadAd(new AdRequest.Builder().build());
        this.adView.setAdListener(new AdListener() {
            @Override // com.google.android.gms.ads.AdListener
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                System.out.println("on adfailedtoload" + loadAdError);
                ChooseOption.this.adView.setVisibility(View.GONE);
            }

            @Override // com.google.android.gms.ads.AdListener
            public void onAdOpened() {
            }

            @Override // com.google.android.gms.ads.AdListener
            public void onAdClosed() {
            }

            @Override // com.google.android.gms.ads.AdListener
            public void onAdLoaded() {
                ChooseOption.this.adView.setVisibility(View.VISIBLE);
            }
        });
        this.verticalButton = findViewById(R.id.vertical);
        this.horizontalButton = findViewById(R.id.horizontal);
        // Both buttons share one Animation instance, so they pulse in step.
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimationreverse);
        this.verticalButton.startAnimation(loadAnimation);
        this.horizontalButton.startAnimation(loadAnimation);
        // Starts the feed download and parse; the grid stays empty until the parsed arrays produce
        // an adapter.
        parseUrl();
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (ChooseOption.this.isApplicationSentToBackground(ChooseOption.this)) {
                    return;
                }
                try {
                    // Opens the store listing for the tapped app through the market: scheme. If no
                    // app handles that scheme, ActivityNotFoundException switches to the web
                    // listing URL.
                    ChooseOption.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ChooseOption.this.appIds[i])));
                } catch (ActivityNotFoundException unused) {
                    ChooseOption.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + ChooseOption.this.appIds[i])));
                }
            }
        });
        this.horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Clearing the list and the temp folder before picking lets onActivityResult
                // compare the list size against a fresh selection.
                SlideApplication.bitmapList.clear();
                ChooseOption.this.deleteTempFolder();
                // The mode is set before the permission checks, so it is already in place when the
                // user taps again after granting.
                ChooseOption.this.mergeMode = "horizontal";
                // The write check runs first and short-circuits, so when write access must be
                // requested, the read request waits until the next tap.
                if (!ChooseOption.this.checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) || !ChooseOption.this.checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                    return;
                }
                // ACTION_PICK on the external image collection with ALLOW_MULTIPLE, wrapped in a
                // chooser, returns the selection to onActivityResult under IMAGE_GALLERY_REQUEST.
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                ChooseOption.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_GALLERY_REQUEST);
            }
        });
        this.verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SlideApplication.bitmapList.clear();
                ChooseOption.this.deleteTempFolder();
                ChooseOption.this.mergeMode = "vertical";
                if (!ChooseOption.this.checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) || !ChooseOption.this.checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                    return;
                }
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                ChooseOption.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_GALLERY_REQUEST);
            }
        });
    }

    @Override // android.app.Activity
    protected void onRestoreInstanceState(@NonNull Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.selectedImageUri = (Uri) bundle.getParcelable("picUri");
        // Keeps the current mode when the bundle has no saved value.
        this.mergeMode = bundle.getString("mergeMode", this.mergeMode);
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
        // Resets the shared SlideApplication flags every time this screen comes back to the
        // foreground.
        SlideApplication.firstTime = true;
        SlideApplication.isInAddPhotos = false;
    }

    /**
     * True as soon as any reported network is in the CONNECTED state; false when the service or
     * the network list is unavailable.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public void parseUrl() {
        // Without a connection neither task runs, the arrays stay null and the grid never gets an
        // adapter.
        if (isConnectingToInternet()) {
            System.out.println("++++++++Entered");
            // Plain execute() uses AsyncTask's default serial executor, so ReadUrlTask starts only
            // after the download finishes and reads the file it just wrote.
            new DownloadurlTask().execute(new String[0]);
            new ReadUrlTask().execute(new String[0]);
        }
    }

    public class DownloadurlTask extends AsyncTask<String, Void, URLConnection> {
        @Override // android.os.AsyncTask
        protected void onPreExecute() {
        }

        public DownloadurlTask() {
        }

        @Override // android.os.AsyncTask
        protected URLConnection doInBackground(String... voids) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(ChooseOption.this.adXmlUrl).openConnection();
                // connect() runs before the old file is deleted, so a failed connection throws
                // first and the previously cached feed stays for ReadUrlTask to parse.
                httpURLConnection.connect();
                File file = new File(new ContextWrapper(ChooseOption.this.getApplicationContext()).getDir("PicMerger", Context.MODE_PRIVATE), "choose_ads.xml");
                if (file.exists()) {
                    if (file.delete()) {
                        System.out.println("******* file Deleted :");
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                InputStream inputStream = httpURLConnection.getInputStream();
                httpURLConnection.getContentLength();
                byte[] bArr = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of stream, then closes
                // both streams and the connection.
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read <= 0) {
                        fileOutputStream.close();
                        inputStream.close();
                        httpURLConnection.disconnect();
                        return null;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(URLConnection uRLConnection) {
        }
    }

    public class ReadUrlTask extends AsyncTask<String, Void, NodeList> {
        public ReadUrlTask() {
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
        }

        @Override // android.os.AsyncTask
        protected NodeList doInBackground(String... strArr) {
            try {
                File file = new File(new ContextWrapper(ChooseOption.this.getApplicationContext()).getDir("PicMerger", Context.MODE_PRIVATE), "choose_ads.xml");
                FileInputStream fileInputStream = new FileInputStream(file.getPath());
                InputSource inputSource = new InputSource(fileInputStream);
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);
                fileInputStream.close();
                // Normalizing merges adjacent text nodes, so item(0) of each child element later
                // holds its whole text.
                document.getDocumentElement().normalize();
                NodeList elementsByTagName = document.getElementsByTagName("application");
                System.out.println("Node" + elementsByTagName.getLength());
                ChooseOption.this.appIds = new String[elementsByTagName.getLength()];
                ChooseOption.this.appNames = new String[elementsByTagName.getLength()];
                ChooseOption.this.imageUrls = new String[elementsByTagName.getLength()];
                return elementsByTagName;
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
                return null;
            }
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(NodeList nodeList) {
            try {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    ChooseOption.this.appIds[i] = ((Element) element.getElementsByTagName("apkid").item(0)).getChildNodes().item(0).getNodeValue();
                    System.out.println("+++++value1" + ChooseOption.this.appIds.length);
                    ChooseOption.this.appNames[i] = ((Element) element.getElementsByTagName("appname").item(0)).getChildNodes().item(0).getNodeValue();
                    System.out.println("++++++value2" + ChooseOption.this.appNames.length);
                    ChooseOption.this.imageUrls[i] = ((Element) element.getElementsByTagName("imageurl").item(0)).getChildNodes().item(0).getNodeValue();
                    System.out.println("+++++++++++value3" + ChooseOption.this.imageUrls.length);
                }
                if (ChooseOption.this.appIds == null || ChooseOption.this.imageUrls == null || ChooseOption.this.appNames == null) {
                    return;
                }
                // The adapter is attached only after every entry is filled, so getView never reads
                // an empty slot.
                ChooseOption.this.gridView.setAdapter(new ImageAdapter(ChooseOption.this));
            } catch (Exception unused) {
            }
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.activity.ComponentActivity, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != CHECK_PERMISSION_REQUEST_WRITE_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Environment.getExternalStorageDirectory().canWrite();
            return;
        }
        // The ENABLE action opens this app's system details page, where storage permission can be
        // switched on by hand.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (ChooseOption.this.isApplicationSentToBackground(ChooseOption.this)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + ChooseOption.this.getPackageName()));
                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of this
                // app's back stack and the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ChooseOption.this.startActivity(intent);
            }
        });
        // Red action text and white message text set the colors for the Snackbar.
        snackbar.setActionTextColor(Color.RED);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onSaveInstanceState(Bundle bundle) {
        // Saving mergeMode lets a recreated activity still route the picker result to the right
        // merge screen.
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("picUri", this.selectedImageUri);
        bundle.putString("mergeMode", this.mergeMode);
    }
}

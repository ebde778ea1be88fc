/*
 * Builds a vertical stack of square picture cells from the shared list of image URIs, lets the
 * user restyle and edit them, and exports the stack as one PNG. onCreate points imagePaths at
 * SlideApplication.bitmapList, builds the cells with addCells and then wires the toolbar with
 * wireControls; gallery picks return through onActivityResult and grow the cell arrays from the
 * old list size. The border seek bar drives the margins and padding set by setBorder, and the gaps
 * they leave show the background color chosen in the picker. Preview, Save and Share capture the
 * stack with getScreenShot and shrink it with resizeImageToNewSize. Save and Share then write it
 * with saveBitmap, and a delayed step either opens the share screen or deletes the image if the
 * app has left the foreground.
 */
package com.dalladex.picmerger;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class VerticalMerge extends  AppCompatActivity
{
    LinearLayout imagesLayout,borderLayout,seekBarLayout;
    LinearLayout.LayoutParams imageLayoutParams;
    ScrollView scrollView;
    ImageButton addImageButton,saveButton,colorButton,editButton,previewButton,shareButton,borderSizeButton,borderColorButton;
    Button noButton,yesButton;
    RelativeLayout exitLayout,previewLayout;
    ImageView previewImage;
    /**
     * One entry per picture, in list order: itemLayouts[i] is the cell that holds imageViews[i]
     * and dragIcons[i], and addCells keeps all three arrays as long as imagePaths.
     */
    RelativeLayout[] itemLayouts = {};
    TextView editText,colorText,saveText,borderSizeText,borderColorText;
    SeekBar scalingSeekBar;
    /**
     * The drag icon tapped last. It stays unclickable while the editor opens, and onResume makes
     * it clickable again.
     */
    View lastClickedView;
    /**
     * screenshot holds the last stack captured and resized by Preview or Save, and it is what
     * Share writes; both bitmaps are recycled in onDestroy if set.
     */
    Bitmap screenshot,cachedBitmap;
    String selectedImageUri;
    Uri savedImageUri;
    /**
     * selectedColor is both the picker's starting color and the stack background. selectedIndex is
     * the position of the cell sent to the editor, and it is used again as a view id when the
     * result returns.
     */
    int selectedColor = Color.WHITE,selectedIndex;
    ProgressDialog progressDialog;
    private static final int IMAGE_GALLERY_REQUEST = 20;
    ArrayList<String> imagePaths = new ArrayList<String>();
    ImageView [] imageViews = {},dragIcons = {};
    int screenWidth,screenHeight;
    /**
     * Set by the edit button to "visible" or "gone" after it toggles the drag icons; "visible"
     * makes the stack scroll back to the top.
     */
    String editState = "gone";
    // The screen that edits a cell's picture and returns it under request code 2.
    Class<?> editor = EditActivity.class;

    /**
     * Deletes everything in the app cache directory, ignoring any exception, including one from a
     * partial delete.
     */
    public static void deleteCache(Context context) {
        try {

            File dir = context.getCacheDir();
            deleteDir(dir);

        } catch (Exception e) {
        }
    }

    /**
     * Deletes a file, or a directory depth-first with its children before itself. It stops at the
     * first child that cannot be deleted and returns false, leaving the rest in place; a null
     * path, or one that is neither file nor directory, also gives false.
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
     * Hides the preview overlay; the captured bitmap stays in screenshot for Share to use.
     */
    public void closePreview(View view)
    {
        previewLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Only asks the runtime to run finalizers and collect garbage; neither call guarantees that
     * memory is freed.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();

    }


    /**
     * Draws the stack container at its measured size into a new ARGB_8888 bitmap, so the capture
     * holds the cells, margins and background as they are laid out now. At 4 bytes per pixel, a
     * 1080 by 5400 capture needs about 23 MB. If creating or drawing throws, for example because
     * the view has a measured size of 0, the error is logged and null is returned.
     */
    public Bitmap getScreenShot()
    {
        Bitmap screenshot = null;
        try
        {
            View view = findViewById(R.id.lnrImages);
            screenshot = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);
        }
        catch (Exception e)
        {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }

        return screenshot;
    }

    void updateBackgroundColor() {
        imagesLayout.setBackgroundColor(selectedColor);
    }

    void showColorPicker(boolean supportsAlpha) {
        // The dialog opens on the current selectedColor. OK stores the chosen color and repaints
        // the stack background, which shows through the margins and padding set by setBorder and
        // so acts as the border color. Both OK and Cancel turn the border color button back to
        // white.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, selectedColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                borderColorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                borderColorText.setTextColor(Color.parseColor("#FFFFFF"));
                selectedColor = color;
                updateBackgroundColor();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                borderColorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                borderColorText.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });

        dialog.show();
    }


    /**
     * Looks at this app's process. If it is no longer the foreground one, the user has left the app
     * while a delayed action was pending. Any exception counts as still in the foreground.
     */
    public boolean isApplicationSentToBackground(Context context) {

        try
        {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            // Fills the given object with the state of this process, whose importance is then
            // compared with foreground.
            ActivityManager.getMyMemoryState(process);
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }

        }
        catch (Exception s)
        {

        }


        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the editor's result. The edited picture replaces only the cell's
        // image, not its entry in imagePaths.
        if (requestCode == 2 && resultCode== RESULT_OK)
        {
            // The picture and its drag icon share the id selectedIndex. The picture was added to
            // its cell first, so the child-order lookup reaches it before the icon.
            ImageView imageView = findViewById(selectedIndex);
            // Without the "imageUri1" extra this is null, and Uri.parse then throws.
            String imageUri = data.getStringExtra("imageUri1");
            System.out.println("!!!!!!!!!!!!!!!!!!wwqweq"+imageUri);
            Uri uri = Uri.parse(imageUri);
            InputStream inputStream = null;
            try
            {
                // If the URI cannot be opened, the stream stays null; decodeStream then returns
                // null, and the method returns early.
                inputStream = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            Bitmap imgBitmap = BitmapFactory.decodeStream(inputStream);
            // An edited picture that cannot be read leaves the row as it was.
            if (imgBitmap == null)
            {
                return;
            }
            try
            {
                inputStream.close();
                // Fits the picture into a screenWidth square while keeping its shape: 3000 by 2000
                // on a 1080-pixel-wide screen takes the width scale 0.36 and becomes 1080 by 720.
                // Any exception here leaves the decoded bitmap unscaled.
                imgBitmap = resizeImageToNewSize(imgBitmap,screenWidth,screenWidth);

            }
            catch (Exception c)
            {

            }
            // The cell stays square, and CENTER_CROP fills it, cropping whatever part of the
            // scaled picture overflows.
            imageView.getLayoutParams().width =screenWidth;
            imageView.getLayoutParams().height =screenWidth;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(imgBitmap);
            System.out.println("########## list size "+SlideApplication.bitmapList.size());
            System.out.println("!!!!!!!!!!!!!!!!!!wwqweqaft added copied "+imagePaths.toString());
            System.out.println("!!!!!!!!!!!!!!!!!!wwqweqaft added bitlist "+SlideApplication.bitmapList.toString());

        }
        else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK && data != null)
        {
            // Remembers where the new pictures start, so addCells builds only them. Several picks
            // arrive as ClipData and a single pick as getData. Because imagePaths is the shared
            // list, the new URIs also go into SlideApplication.bitmapList.
            int first = imagePaths.size();
            if (data.getClipData() != null)
            {
                for (int j=0;j<data.getClipData().getItemCount();j++)
                {
                    imagePaths.add(data.getClipData().getItemAt(j).getUri().toString());
                }
            }
            else if (data.getData() != null)
            {
                imagePaths.add(data.getData().toString());
            }
            addCells(first);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open preview. Otherwise it shows the exit confirmation instead of
        // leaving, and only that panel's yes button finishes the activity.
        if (previewLayout.getVisibility() == View.VISIBLE)
        {
            previewLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            exitLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vertical_merge);
        imagesLayout = findViewById(R.id.lnrImages);
        addImageButton = findViewById(R.id.addimage);
        saveButton = findViewById(R.id.save);
        editButton = findViewById(R.id.edit);
        colorButton = findViewById(R.id.color);
        previewButton = findViewById(R.id.preview);
        editText = findViewById(R.id.edit_text);
        colorText = findViewById(R.id.color_text);
        saveText = findViewById(R.id.save_text);
        scalingSeekBar = findViewById(R.id.scaling);
        scrollView = findViewById(R.id.scroll1);
        previewLayout = findViewById(R.id.preview_rel);
        ImageButton backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share);
        previewImage = findViewById(R.id.previewImg);
        seekBarLayout = findViewById(R.id.seekbarlayout);
        borderLayout = findViewById(R.id.border_layout);
        borderSizeButton = findViewById(R.id.border_size);
        borderSizeText = findViewById(R.id.bordersize_txt);
        borderColorButton = findViewById(R.id.colorborder);
        borderColorText = findViewById(R.id.colorbordertext);
        // The screen width in pixels is the side of each square cell; width and height together
        // bound the exported image.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // imagePaths and SlideApplication.bitmapList become the same list object, so gallery
        // additions land in the shared list too, and index i names the same cell in either one.
        imagePaths =  SlideApplication.bitmapList;
        System.out.println("!!!!!!!!!!!!!!!!!!wwqweqdsfd copied "+imagePaths.toString());
        System.out.println("!!!!!!!!!!!!!!!!!!wwqweqdsfd bitlist "+SlideApplication.bitmapList.toString());
        // Clears any views from the layout file, so the stack holds only the cells built from the
        // list. Cells are built first, and then the toolbar is wired.
        imagesLayout.removeAllViews();
        addCells(0);
        wireControls();
        // The toolbar's Back does what the Back key does here.
        backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the cells of the pictures from index first on. The three arrays grow with the list,
     * so cells added later are covered by them too.
     */
    void addCells(int first)
    {
        // Arrays.copyOf keeps the existing cells and pads with null up to the new list size. For
        // example, 3 cells plus 2 picks gives length 5 with first at 3, so the loop fills indexes
        // 3 and 4.
        imageViews = Arrays.copyOf(imageViews, imagePaths.size());
        dragIcons = Arrays.copyOf(dragIcons, imagePaths.size());
        itemLayouts = Arrays.copyOf(itemLayouts, imagePaths.size());

        for(int i=first;i<imagePaths.size();i++)
        {
            imageViews[i] = new ImageView(this);
            dragIcons[i] = new ImageView(this);
            itemLayouts[i] = new RelativeLayout(this);
            // The index is stored as both tag and id: the drag icon's tag tells its click which
            // picture to edit, and the id lets onActivityResult find the picture again.
            imageViews[i].setTag(i);
            imageViews[i].setId(i);
            dragIcons[i].setTag(i);
            dragIcons[i].setId(i);

            // Glide loads the URI asynchronously and shows the loading drawable until the picture
            // is ready.
            Glide.with(this).load(imagePaths.get(i)).placeholder(R.drawable.loading).into(imageViews[i]);
            Glide.with(this).load(R.drawable.edit_drag).into(dragIcons[i]);
            // The 100 by 100 pixel drag icon sits over the picture in the cell's bottom end
            // corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            dragIcons[i].setLayoutParams(params);
            itemLayouts[i].addView(imageViews[i]);
            itemLayouts[i].addView(dragIcons[i]);
            imagesLayout.addView(itemLayouts[i]);
            // Sizes are set after addView because a view has layout params only once it is in a
            // parent. The cell's params are then LinearLayout.LayoutParams, which setBorder casts
            // to.
            imageViews[i].getLayoutParams().width =screenWidth;
            imageViews[i].getLayoutParams().height =screenWidth;
            itemLayouts[i].getLayoutParams().width =screenWidth;
            itemLayouts[i].getLayoutParams().height =screenWidth;
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Drag icons stay hidden until edit mode is switched on.
            dragIcons[i].setVisibility(View.GONE);
            // The toolbar listeners below are set again on each pass of the loop, and a View keeps
            // only its last listener. They read the arrays and list as they are at the moment of
            // the tap.
            editButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    borderLayout.setVisibility(View.INVISIBLE);
                    colorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                    colorText.setTextColor(Color.parseColor("#FFFFFF"));
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    borderSizeButton.setColorFilter(Color.parseColor("#FFFFFF"));
                    borderSizeText.setTextColor(Color.parseColor("#FFFFFF"));
                    borderColorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                    borderColorText.setTextColor(Color.parseColor("#FFFFFF"));
                    String color = "#ffffff";
                    // Each icon is flipped on its own, and editState and the edit button color end
                    // up matching the last icon. With no pictures, nothing changes.
                    for (int j=0;j<imagePaths.size();j++)
                    {
                        if (dragIcons[j].getVisibility() == View.VISIBLE)
                        {
                            dragIcons[j].setVisibility(View.GONE);
                            color = "#ffffff";
                            editState = "gone";
                        }
                        else
                        {
                            dragIcons[j].setVisibility(View.VISIBLE);
                            color = "#FFA200";
                            editState = "visible";
                        }

                        editButton.setColorFilter(Color.parseColor(color));
                        editText.setTextColor(Color.parseColor(color));
                    }

                    if(editState.equals("visible"))
                    {
                        // Animates scrollY from twice the screen height down to 0 over 800 ms,
                        // ending at the top of the stack.
                        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", screenHeight*2, 0);
                        animator.setDuration(800);
                        animator.start();
                    }



                }
            });
            scrollView.setSmoothScrollingEnabled(true);
            previewButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Drag icons are hidden before the capture, so they are not drawn into the
                    // preview.
                    for (int j=0;j<imagePaths.size();j++)
                    {
                        dragIcons[j].setVisibility(View.GONE);
                        editButton.setColorFilter(Color.parseColor("#ffffff"));
                        editText.setTextColor(Color.parseColor("#ffffff"));
                    }
                    previewLayout.setVisibility(View.VISIBLE);
                    screenshot = getScreenShot();
                    // Shrinks the capture to fit the screen. A 1080 by 5400 stack on a 1080 by
                    // 1920 screen takes the height scale 1920/5400, about 0.356, and gives about
                    // 384 by 1920.
                    screenshot = resizeImageToNewSize(screenshot,screenWidth,screenHeight);
                    previewImage.setImageBitmap(screenshot);




                }
            });
            // Each new cell starts at border 7, and the bar is set back to 7 with a maximum of 15.
            // Existing cells keep their border until the bar moves.
            scalingSeekBar.setProgress(7);
            setBorder(i, 7);


            scalingSeekBar.setMax(15);
            scalingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    System.out.println("@@@@@@@@@@@@ progres"+progress);
                    // Applies the new value to every cell; at 15, the margins are 15 pixels and
                    // the end padding is 45.
                    for (int i=0;i<imagePaths.size();i++)
                    {
                        setBorder(i, progress);


                        System.out.println("!!!!!!!!!!!!!! progress"+progress);

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }
            });

            saveButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Save turns orange and stays unclickable until onResume runs again.
                    saveButton.setColorFilter(Color.parseColor("#FFA200"));
                    saveText.setTextColor(Color.parseColor("#FFA200"));
                    saveButton.setClickable(false);
                    borderLayout.setVisibility(View.INVISIBLE);
                    colorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                    colorText.setTextColor(Color.parseColor("#FFFFFF"));
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    borderSizeButton.setColorFilter(Color.parseColor("#FFFFFF"));
                    borderSizeText.setTextColor(Color.parseColor("#FFFFFF"));
                    borderColorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                    borderColorText.setTextColor(Color.parseColor("#FFFFFF"));
                    // The progress dialog stays up until the delayed step below dismisses it.
                    progressDialog = ProgressDialog.show(VerticalMerge.this, "Please wait","image is saving");
                    // Panels and drag icons are hidden first, so only the pictures and borders are
                    // captured.
                    for (int j=0;j<imagePaths.size();j++)
                    {
                        dragIcons[j].setVisibility(View.GONE);
                        editButton.setColorFilter(Color.parseColor("#ffffff"));
                        editText.setTextColor(Color.parseColor("#ffffff"));
                    }

                    screenshot = getScreenShot();
                    screenshot = resizeImageToNewSize(screenshot,screenWidth,screenHeight);
                    // saveBitmap runs on the main thread and sets savedImageUri, which the delayed
                    // step below reads.
                    saveBitmap(screenshot);
                    // After 1.5 seconds the saved image goes to the share screen. If the app is no
                    // longer in the foreground by then, the image is deleted instead, so a save
                    // made while leaving the app is not kept.
                    new Handler().postDelayed( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!isApplicationSentToBackground(VerticalMerge.this))
                            {
                                Intent intent = new Intent(VerticalMerge.this,Share.class);
                                intent.putExtra("imageToShare-uri",savedImageUri.toString());
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                            else
                            {
                                // The file is taken from the URI path. On Android Q and later this
                                // is a content URI, whose path is not a file on disk, so the
                                // image is deleted through MediaStore.
                                final File imageFile = new File(savedImageUri.getPath());
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground( Void... arrayOfVoid) {
                                        // The path is read before deleting, so the media scanner
                                        // can be told afterwards that the file is gone.
                                        String path = savedImageUri.getPath();
                                        if ("content".equals(savedImageUri.getScheme())) {
                                            getContentResolver().delete(savedImageUri, null, null);
                                        }
                                        imageFile.delete();
                                        if (imageFile.exists()) {
                                            imageFile.delete();
                                        }
                                        MediaScannerConnection.scanFile(VerticalMerge.this,
                                                new String[]{path}, null, null);


                                        return null;
                                    }
                                }.execute();
                            }



                            // The dialog is dismissed and the button turns white in both branches;
                            // the button becomes clickable again in onResume.
                            progressDialog.dismiss();
                            saveButton.setColorFilter(Color.parseColor("#FFFFFF"));
                            saveText.setTextColor(Color.parseColor("#FFFFFF"));

                        }
                    },1500);



                }
            });

            dragIcons[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tapped icon is kept so onResume can make it clickable again; until then
                    // it ignores repeat taps.
                    lastClickedView = v;
                    v.setClickable(false);
                    progressDialog = ProgressDialog.show(VerticalMerge.this, "Please wait","image is processing");
                    selectedIndex = (Integer) v.getTag();
                    System.out.println("iiiiiiiiiiiidddddddddd"+selectedIndex);

                    System.out.println("@@@ slide "+imagePaths.size()+"@@@@@@ bit "+imagePaths.size());
                    System.out.println("!!!!!!!!!!!!!!!!!!wwqweqaft befor copied "+imagePaths.toString());
                    System.out.println("!!!!!!!!!!!!!!!!!!wwqweqaft befor bitlist "+SlideApplication.bitmapList.toString());
                    // Because imagePaths is the shared list, this reads the URI of the cell whose
                    // index is the icon's tag, even for cells added from the gallery.
                    selectedImageUri = SlideApplication.bitmapList.get(selectedIndex);
                    System.out.println("iiiiiiiiiiiiddddddddddasas"+selectedImageUri);

                    // After 800 ms the editor opens with the URI, but only while the app is still
                    // in the foreground; the dialog is dismissed either way. The result comes back
                    // to onActivityResult with request code 2.
                    new Handler().postDelayed( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!isApplicationSentToBackground(VerticalMerge.this))
                            {
                                Intent intent = new Intent(VerticalMerge.this,editor);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("imageUri",selectedImageUri);
                                System.out.println("!!!!!!!!!!!!!!!!!!wwqweqaft added copied  start"+SlideApplication.bitmapList.toString());

                                startActivityForResult(intent,2);
                            }
                            progressDialog.dismiss();

                        }
                    },800);


                }
            });


        }
    }

    /**
     * Only the first row gets a top margin. Later rows use a top margin of 0, so the gap between
     * two rows equals one bottom margin rather than two. The end padding is three times the
     * border value, for example 21 pixels at the starting value of 7.
     */
    void setBorder(int i, int square)
    {
        // The cast holds because the cell was added to the LinearLayout stack, which gave it
        // LinearLayout params.
        imageLayoutParams = (LinearLayout.LayoutParams)itemLayouts[i].getLayoutParams();
        // With a border of 7, the first row gets margins of 7 on every side. A later row gets 7,
        // 0, 7, 7, so two neighbouring rows sit 7 pixels apart.
        if (i==0)
        {
            imageLayoutParams.setMargins(square, square, square, square);
            itemLayouts[i].setPadding(square,square,square*3,square);
        }
        else if (i!=imagePaths.size())
        {
            imageLayoutParams.setMargins(square, 0, square, square);
            itemLayouts[i].setPadding(square,0,square*3,square);
        }
        else
        {
            imageLayoutParams.setMargins(square, square, square, square);
            itemLayouts[i].setPadding(square,square,square*3,square);

        }
    }

    /**
     * Wires the toolbar, its panels and the exit panel; run once, after the first cells.
     */
    void wireControls()
    {
        // 300 ms after the controls are wired, the stack scrolls from twice the screen height back
        // to the top, the same animation as edit mode.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", screenHeight*2, 0);
                animator.setDuration(800);
                animator.start();
            }
        },300);
        // Starts the stack background at white, the same as the initial selectedColor, so the
        // picker first opens on the color shown.
        imagesLayout.setBackgroundColor(getResources().getColor(R.color.white));
        colorButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                for (int j=0;j<imagePaths.size();j++)
                {
                    dragIcons[j].setVisibility(View.GONE);
                    editButton.setColorFilter(Color.parseColor("#ffffff"));
                    editText.setTextColor(Color.parseColor("#ffffff"));
                }
                colorButton.setColorFilter(Color.parseColor("#FFA200"));
                colorText.setTextColor(Color.parseColor("#FFA200"));
                showColorPicker(true);
            }
        });
        // Tints the seek bar track and thumb white.
        scalingSeekBar.getProgressDrawable().setColorFilter( Color.WHITE, PorterDuff.Mode.SRC_IN);
        scalingSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        addImageButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sets the shared isInAddPhotos flag even when the app is in the background and
                // the picker is not started.
                SlideApplication.isInAddPhotos = true;
                if (!isApplicationSentToBackground(VerticalMerge.this))
                {
                    // The picked pictures come back to onActivityResult with request code 20
                    // and join the merge as new cells.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several pictures as ClipData.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(Intent.createChooser(intent,"Select Picture"), IMAGE_GALLERY_REQUEST);
                }


            }
        });
        // The exit panel's views are looked up here, so onBackPressed relies on wireControls
        // having run.
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);
        noButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                exitLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        });

        // Toggles the border panel, which holds border size and border color. It first closes the
        // size bar and ends edit mode.
        colorButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                seekBarLayout.setVisibility(View.INVISIBLE);
                borderSizeButton.setColorFilter(Color.parseColor("#FFFFFF"));
                borderSizeText.setTextColor(Color.parseColor("#FFFFFF"));
                borderColorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                borderColorText.setTextColor(Color.parseColor("#FFFFFF"));
                for (int j=0;j<imagePaths.size();j++)
                {
                    dragIcons[j].setVisibility(View.GONE);
                    editButton.setColorFilter(Color.parseColor("#ffffff"));
                    editText.setTextColor(Color.parseColor("#ffffff"));
                }

                if (borderLayout.getVisibility() == View.INVISIBLE)
                {
                    borderLayout.setVisibility(View.VISIBLE);
                    colorButton.setColorFilter(Color.parseColor("#FFA200"));
                    colorText.setTextColor(Color.parseColor("#FFA200"));
                }
                else
                {
                    borderLayout.setVisibility(View.INVISIBLE);
                    colorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                    colorText.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });


        // Opens the same picker as the stack background; the picked color becomes selectedColor
        // and so colors the gaps around the cells.
        borderColorButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                seekBarLayout.setVisibility(View.INVISIBLE);
                borderSizeButton.setColorFilter(Color.parseColor("#FFFFFF"));
                borderSizeText.setTextColor(Color.parseColor("#FFFFFF"));
                borderColorButton.setColorFilter(Color.parseColor("#FFA200"));
                borderColorText.setTextColor(Color.parseColor("#FFA200"));
                showColorPicker(true);
            }
        });

        // Toggles the border size bar and shows its button in orange while the bar is open.
        borderSizeButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String color;
                if (seekBarLayout.getVisibility() == View.INVISIBLE)
                {
                    seekBarLayout.setVisibility(View.VISIBLE);
                    color = "#FFA200";
                }
                else
                {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    color = "#FFFFFF";
                }
                borderSizeButton.setColorFilter(Color.parseColor(color));
                borderSizeText.setTextColor(Color.parseColor(color));

            }
        });



        shareButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Share stays unclickable until onResume runs again.
                shareButton.setClickable(false);
                progressDialog = ProgressDialog.show(VerticalMerge.this, "Please wait","image is saving");
                borderLayout.setVisibility(View.INVISIBLE);
                colorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                colorText.setTextColor(Color.parseColor("#FFFFFF"));
                seekBarLayout.setVisibility(View.INVISIBLE);
                borderSizeButton.setColorFilter(Color.parseColor("#FFFFFF"));
                borderSizeText.setTextColor(Color.parseColor("#FFFFFF"));
                borderColorButton.setColorFilter(Color.parseColor("#FFFFFF"));
                borderColorText.setTextColor(Color.parseColor("#FFFFFF"));
                // Saves the bitmap kept from the last preview or save, so changes made since then
                // are not captured. With none yet, the merge is captured now, as Save does.
                if (screenshot == null)
                {
                    screenshot = resizeImageToNewSize(getScreenShot(),screenWidth,screenHeight);
                }
                saveBitmap(screenshot);
                // The same delayed hand-off as Save: after 1.5 seconds the share screen opens, or
                // the image just saved is deleted if the app has left the foreground.
                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isApplicationSentToBackground(VerticalMerge.this))
                        {
                            Intent intent = new Intent(VerticalMerge.this,Share.class);
                            intent.putExtra("imageToShare-uri",savedImageUri.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                        else
                        {
                            final File imageFile = new File(savedImageUri.getPath());
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground( Void... arrayOfVoid) {

                                    String path = savedImageUri.getPath();
                                    // A content URI from MediaStore is removed through the
                                    // resolver, and a file URI from the pre-Q path is removed
                                    // through the file.
                                    if ("content".equals(savedImageUri.getScheme())) {
                                        getContentResolver().delete(savedImageUri, null, null);
                                    }
                                    imageFile.delete();
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                    MediaScannerConnection.scanFile(VerticalMerge.this,
                                            new String[]{path}, null, null);

                                    return null;
                                }
                            }.execute();
                        }
                        progressDialog.dismiss();
                    }
                },1500);

            }
        });


    }
    @Override
    protected void onDestroy()
    {
        // Requests finalization and garbage collection around emptying the cache; these are only
        // hints to the runtime.
        Runtime runtime = Runtime.getRuntime();
        runtime.runFinalization();
        runtime.gc();
        deleteCache(this);
        freeMemory();
        super.onDestroy();
        // Clears the shared back flag, which onResume reads to decide whether to finish this
        // screen.
        SlideApplication.back = false;
        if (cachedBitmap != null)
        {
            cachedBitmap.recycle();
        }
        if (screenshot != null)
        {
            screenshot.recycle();
        }
        // imagePaths is the same list as SlideApplication.bitmapList, so the first clear also
        // empties the shared list, and the second check then finds it empty.
        if (imagePaths.size() != 0)
        {
            imagePaths.clear();
        }
        if (SlideApplication.bitmapList.size() != 0)
        {
            SlideApplication.bitmapList.clear();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-enables the buttons and the icon that were disabled before leaving for the share
        // screen or the editor.
        saveButton.setClickable(true);
        if (lastClickedView != null)
        {
            lastClickedView.setClickable(true);
        }
        shareButton.setClickable(true);
        // When another screen has set SlideApplication.back, this screen closes on return and
        // resets the flag.
        if (SlideApplication.back == true)
        {
            finish();
            SlideApplication.back = false;
        }

    }

    // Scales the bitmap to fit inside the given size, keeping its aspect ratio.
    public Bitmap resizeImageToNewSize(Bitmap bitmapIn,int newWidth,int newHeight)
    {
        // For 1080 by 2400 into 1080 by 1920, the width scale is 1.0 and the height scale 0.8; the
        // smaller, 0.8, wins and gives 864 by 1920. Smaller pictures are enlarged the same way. If
        // the size already matches, the target size is kept and a same-size copy is made. Sizes
        // are cut to whole pixels.
        int w = bitmapIn.getWidth();
        int h = bitmapIn.getHeight();
        float scalef = 0;
        float scaledWidth = newWidth;
        float scaledHeight = newHeight;
        if ( h != newHeight || w != newWidth)
        {
            scalef = (float)newWidth / (float)w;
            float scalefh = (float)newHeight / (float)h;
            if (!(scalef < scalefh))
            {
                scalef = scalefh;
            }
            scaledHeight = h*scalef;
            scaledWidth = w*scalef;
        }
        bitmapIn = Bitmap.createScaledBitmap(bitmapIn, (int) scaledWidth, (int) scaledHeight, true);
        return bitmapIn;
    }



    public void saveBitmap(Bitmap bitmap)
    {
        // Cleared first, so a failed insert leaves null rather than the URI of an earlier save.
        savedImageUri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            // From Android Q on, the image is added through MediaStore under Pictures/Pic Merger,
            // with a random number from 0 to 999 in its name. The returned content URI is what the
            // share and delete steps use.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Pic_Merger"+new Random().nextInt(1000)+".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Pic Merger");
            savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                // If the insert returned null, this throws NullPointerException, which the
                // IOException handler does not catch.
                Objects.requireNonNull(savedImageUri);
                FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(savedImageUri);
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("#### savedImageUri >Q "+ savedImageUri);
        }
        else
        {
            // Before Q, the file is written straight to external storage in Pic Merger, and the
            // folder is created if needed.
            File file = new File(Environment.getExternalStorageDirectory() + "/Pic Merger");
            if (!file.exists())
            {
                file.mkdirs();
            }
            int n = new Random().nextInt(1000);
            File imageFile = new File(file, String.format("%s_%d.png", "Pic_Merger", n));
            // A name already taken moves on to the next number, so no earlier save is overwritten.
            while (imageFile.exists())
            {
                imageFile = new File(file, String.format("%s_%d.png", "Pic_Merger", ++n));
            }
            // Write errors are ignored, so the MediaStore row and the file URI are created even
            // when the file was not fully written.
            OutputStream fout = null;
            try {
                fout = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();

            } catch (Exception e) {
            }
            // Registers the file's absolute path with MediaStore so galleries list it.
            // savedImageUri is the file URI, not the URI of the inserted row.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "PicMerger");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            savedImageUri =  Uri.fromFile(imageFile.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("#### savedImageUri <Q "+ savedImageUri);
        }

    }

    /**
     * Writes the bitmap to Pic Merger/Temp/Temp_100.png, replacing the earlier temp file each
     * time, registers it with MediaStore and returns its file URI. A null or recycled bitmap gives
     * null.
     */
    public Uri saveTempBitmap(Bitmap bitmap)
    {
        Uri uri = null;
        if (bitmap!= null && !bitmap.isRecycled())
        {
            File file = new File(Environment.getExternalStorageDirectory()+ "/Pic Merger/Temp");
            file.mkdirs();
            File imageFile = new File(file, String.format("%s_%d.png", "Temp", 100));
            OutputStream fout = null;
            try {
                fout = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();

            } catch (Exception e) {
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "Temp");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            uri =  Uri.fromFile(imageFile.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;

    }

}

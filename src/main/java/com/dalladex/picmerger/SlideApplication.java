/*
 * Keeps app-wide mutable state in public static fields that any class can read or overwrite;
 * TutorialView reads borderColor in init and writes it back whenever its border color changes.
 */
package com.dalladex.picmerger;

import android.app.Application;
import android.graphics.Color;

import java.util.ArrayList;

public class SlideApplication extends Application {

    public static ArrayList<String> bitmapList = new ArrayList<>();
    public static ArrayList<String> temporiginal = new ArrayList<>();

    public static String cat_name;

    public static boolean firstTime;

    public static boolean back = false;

    public static int width, height;

    public static boolean isInAddPhotos = false;

    public static int color = Color.parseColor("#4DB6AC"), selectedColor = Color.parseColor("#F50057");

    public static int size = 25;

    public static int borderColor = Color.WHITE;

}

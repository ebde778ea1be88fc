package com.dalladex.picmerger;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * VerticalMerge side by side: the same square cells, borders, edit, preview, save, share, add
 * image and exit, laid in a row that scrolls sideways. A cell's edit icon opens RotateImage.
 */
public class HorizontalMerge extends VerticalMerge {

    {
        editor = RotateImage.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row moves from the vertical scroll view into a sideways one inside it; the
        // screenshot still captures the whole of lnrImages, now one row wide.
        scrollView.removeView(imagesLayout);
        HorizontalScrollView row = new HorizontalScrollView(this);
        row.addView(imagesLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(row);
        imagesLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * The vertical border turned sideways: only the first cell gets a start margin, so two cells
     * share one gap, and the padding that VerticalMerge puts at the end goes to the bottom.
     */
    @Override
    void setBorder(int i, int square) {
        imageLayoutParams = (LinearLayout.LayoutParams) itemLayouts[i].getLayoutParams();
        int start = i == 0 ? square : 0;
        imageLayoutParams.setMargins(start, square, square, square);
        itemLayouts[i].setPadding(start, square, square, square * 3);
    }
}

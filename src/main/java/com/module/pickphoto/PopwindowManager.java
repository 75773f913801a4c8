/*
 * Builds the album chooser: a styled ListView over the given adapter inside a PopupWindow that
 * spans the full width and wraps its content height. The caller shows and positions the popup, and
 * dismisses it from its item listener.
 */
package com.module.pickphoto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alanyan.ui.R;

public class PopwindowManager {

    public static PopupWindow getAlbumPopWindow(Context context, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        // A transparent cache hint and selector keep row backgrounds unchanged while scrolling or
        // pressing.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.common_divider)));
        listView.setDividerHeight(1);
        listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")) );
        listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e7e7e7")));
        // With a null listener, taps on rows do nothing.
        if (listener != null) {
            listView.setOnItemClickListener(listener);
        }

        PopupWindow popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(com.solvinia.chuangkebang.R.style.AnimBottom);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        // Focusable and outside-touchable together let a tap outside the list dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

}

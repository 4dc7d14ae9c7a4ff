package com.galvebex.healthaide.club;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A long press on a list row as a person does it: the row's context menu opens as a dialog and one entry is chosen. */
public final class ClubMenus {
    private ClubMenus() {
    }

    /** Long-presses the row and returns the titles of the menu that opened (the menu stays open); none: empty. */
    public static List<String> open(View row) {
        ShadowDialog.reset();
        row.performLongClick();
        List<String> titles = new ArrayList<>();
        if (ShadowDialog.getLatestDialog() == null) {
            return titles;
        }
        ListAdapter adapter = menuList().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).toString());
        }
        return titles;
    }

    /** Long-presses the row and chooses the entry with the title. */
    public static void choose(View row, String title) {
        List<String> titles = open(row);
        menuList().performItemClick(null, titles.indexOf(title), 0);
    }

    private static ListView menuList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((AlertDialog) dialog).getListView();
    }
}

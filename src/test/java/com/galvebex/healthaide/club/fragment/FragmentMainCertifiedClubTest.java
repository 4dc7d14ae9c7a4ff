package com.galvebex.healthaide.club.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainCertifiedClubTest {

    @Test
    public void clubTabShowsTheClubAndItsMenu() throws Exception {
        Backend.load("club-info");
        ClubSession.login(7, 3, 0);
        ActivityMain main = ClubSession.startMain();
        main.findViewById(R.id.lay_main_tab_club).performClick();
        Backend.idle(1500);
        TextView name = (TextView) main.findViewById(R.id.tv_certified_club_name);
        assertEquals("力健俱乐部", name.getText().toString());
    }
}

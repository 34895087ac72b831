/*
 * Shows a three-page tab pager (nearby, favourites, recent) and a floating button that opens
 * search_places_Activity. mthd_search_Place swaps in a place-search layout and wires its list. A
 * row tap saves the place's name, latitude and longitude to shared preferences as either pickup or
 * drop-off, chosen by CommonFunction.INTENT_ID, then opens CurrentPlanActivity and finishes. The
 * back key returns to MainActivity using CLEAR_TOP.
 */
package com.quadero.keke_g.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.keke_g.R;
import com.quadero.keke_g.Supports.CommonFunction;

public class SearchTabActivity extends AppCompatActivity {
    /**
     * Static; it is assigned only in mthd_search_Place.
     */
    public static ListView place_list;
    EditText et_searchPlace;
    Button btn_searchPlace;
    LinearLayout searchLay;
    ProgressBar pb;
    CommonFunction cf;
    private ViewPager tabsviewPager;
    private SimpleTapbsadapter mTabsAdapter;
    TabLayout mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchtab);

        cf = new CommonFunction(this);

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout_main);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SearchTabActivity.this, search_places_Activity.class));
            }
        });

        tabsviewPager = (ViewPager) findViewById(R.id.tabspager);
        mTabsAdapter = new SimpleTapbsadapter(getSupportFragmentManager());
        // All three fragments are added before setAdapter, so the pager starts with every page.
        // setupWithViewPager then creates one tab per page in this order.
        mTabsAdapter.addFragment(new Tab_nearby_Activity(), getString(R.string.tab_Nearby));
        mTabsAdapter.addFragment(new Tab_favorites_Activity(), getString(R.string.tab_Fav));
        mTabsAdapter.addFragment(new Tab_recent_Activity(), getString(R.string.tab_Rec));
        tabsviewPager.setAdapter(mTabsAdapter);
        mTabs = (TabLayout) findViewById(R.id.tabs);
        mTabs.setupWithViewPager(tabsviewPager);
    }

    protected void mthd_search_Place() {
        // Replaces the whole content view, so the pager, tabs and floating button from onCreate
        // leave the screen.
        setContentView(R.layout.activity_new_place_search);

        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        place_list = (ListView) findViewById(R.id.place_list);
        btn_searchPlace = (Button) findViewById(R.id.btn_searchPlace);
        et_searchPlace = (EditText) findViewById(R.id.et_searchPlace);

        btn_searchPlace.setOnClickListener(onclick_handler);
        et_searchPlace.setOnKeyListener(onSoftKeyboardDonePress);

        place_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // The values are read back from the tapped row's views, so the row layout must
                // contain listText, TextView04, latTV and lngTV.
                TextView list_text = ((TextView) view.findViewById(R.id.listText));
                TextView country = ((TextView) view.findViewById(R.id.TextView04));
                TextView lat = ((TextView) view.findViewById(R.id.latTV));
                TextView lng = ((TextView) view.findViewById(R.id.lngTV));

                // The place label joins the two texts with a comma, for example "Main Street" and
                // "Country" give "Main Street,Country".
                String plc = list_text.getText().toString() + "," + country.getText().toString();
                String lati = lat.getText().toString();
                System.out.println("lat==" + lati);
                String lon = lng.getText().toString();
                System.out.println("lng==" + lon);


                // Parsing happens only when both texts are non-empty, and the results are only
                // printed. A non-numeric value throws here, outside the try below, which ends the
                // handler before anything is saved.
                if (!lati.equals("")) {
                    if (!lon.equals("")) {
                        Double latD = Double.parseDouble(lati);
                        System.out.println("latD" + latD);
                        Double lngD = Double.parseDouble(lon);
                        System.out.println("lngD" + lngD);
                    }
                }

                try {
                    Intent start = new Intent(SearchTabActivity.this, CurrentPlanActivity.class);

                    // An INTENT_ID of 0 writes the pickup keys and 1 writes the drop keys. Any
                    // other value saves nothing but still opens CurrentPlanActivity. Latitude and
                    // longitude are stored as the original strings, which may be empty.
                    if (CommonFunction.INTENT_ID == 0) {
                        cf.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_ADDRESS, plc);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LAT, lati);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_PICK_LNG, lon);
                        // commit writes synchronously, so the values are stored before
                        // CurrentPlanActivity is started.
                        CommonFunction.toEdit.commit();
                    } else if (CommonFunction.INTENT_ID == 1) {
                        cf.SharedPreference();
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_ADDRESS, plc);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LAT, lati);
                        CommonFunction.toEdit.putString(CommonFunction.TAG_SHARED_DROP_LNG, lon);
                        CommonFunction.toEdit.commit();
                    }
                    // Finishing removes this screen, so back from CurrentPlanActivity does not
                    // return here.
                    startActivity(start);
                    finish();
                } catch (Exception e) {
                }
            }
        });
    }

    private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // The event action is not checked, so both the press and the release of Enter reach
            // the empty-field test. Returning false lets the EditText handle the key as well.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (et_searchPlace.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseentervalue), Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    };

    View.OnClickListener onclick_handler = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_searchPlace:
                    // The keyboard is hidden first; non-empty text triggers nothing further in
                    // this handler.
                    cf.HideKeyboard(et_searchPlace);
                    if (et_searchPlace.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseentervalue), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void back() {
        Intent launch = new Intent(SearchTabActivity.this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed and that instance is brought forward.
        launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launch);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() already starts MainActivity and finishes this screen, so the default back
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Builds the main screen's side menu. It has a header made from saved student preferences (photo,
 * name, class and division, app version) above a list of six entries, and it handles the drawer
 * opening and closing. A tap in the adapter comes back through onItemSelected. That call records
 * the position, closes the drawer, passes the position to the host activity and highlights the
 * row. The host must call setUp after the view exists, because drawerLayout, fragmentContainerView
 * and drawerToggle are only assigned there.
 */
package com.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.credojoy.student.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.student.util.ApiConfig;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements DrawerSelectListener {
    private RecyclerView drawerList;
    private View fragmentContainerView;
    private ActionBarDrawerToggle drawerToggle;


    private DrawerSelectListener callback;
    /**
     * Index into the list from getDrawerItems. It is saved in onSaveInstanceState and read back in
     * onCreate, which also sets fromSavedState.
     */
    private int selectedPosition = 0;

    private DrawerLayout drawerLayout;

    /**
     * Becomes true the first time the user opens the drawer and is stored in the default shared
     * preferences. Until then, setUp opens the drawer automatically.
     */
    private boolean drawerLearned;

    /**
     * Set only when state was restored, so setUp does not open the drawer again after the activity
     * is recreated.
     */
    private boolean fromSavedState;


    TextView nameView,classView,versionView;
    ImageView coverImage,profileImage;

    RelativeLayout imageLayout;
    SharedPreferences prefs;

    Context context;

     Typeface typeface;
    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here, at attach time,
            // rather than on the first selection.
            callback = (DrawerSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement DrawerSelectListener.");
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both preference files can be read here because onAttach, which sets context, runs before
        // onCreate.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("navigation_drawer_learned", false);
        prefs = context.getSharedPreferences(
                "StudentPref", Context.MODE_PRIVATE);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        typeface=Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemibold);

        nameView=(TextView)layout.findViewById(R.id.textViewName);
        nameView.setTypeface(typeface);
        classView=(TextView)layout.findViewById(R.id.textViewEmail);
        classView.setTypeface(typeface);
        versionView=(TextView)layout.findViewById(R.id.textViewVersion);
        versionView.setTypeface(typeface);

        imageLayout = (RelativeLayout)layout.findViewById(R.id.layoutImage);
        coverImage = (ImageView)layout.findViewById(R.id.imageViewCover);
        profileImage = (ImageView)layout.findViewById(R.id.imageViewProfile);



        // An empty "photo" string means no picture is stored, so the bundled avatar is blurred
        // instead of downloading anything.
        if(!prefs.getString("photo","").equals("")) {
            // The cover is scaled to 250 by 250 before blurring, so copyBitmap works on 62,500
            // pixels whatever the size of the downloaded photo.
            Picasso.with(getActivity()).load(prefs.getString("photo","")).resize(250, 250).into(coverImage, new Callback() {
                @Override
                public void onSuccess() {
                    // The load finishes asynchronously. Once the fragment is detached,
                    // getActivity() returns null, and blurBitmap needs it to create RenderScript.
                    if (!isAdded()) {
                        return;
                    }
                    // Reads back the bitmap Picasso has just placed, so the blur is applied to the
                    // downloaded photo and then replaces it.
                    Bitmap bitmap= ((BitmapDrawable)coverImage.getDrawable()).getBitmap();
                    Bitmap bm  = blurBitmap(bitmap, 25);
                    coverImage.setImageBitmap(bm);
                }

                @Override
                public void onError() {

                }
            });

            Picasso.with(getActivity()).load(prefs.getString("photo","")).into(profileImage);

        }else{
            coverImage.setImageResource(R.drawable.avatar);
            Bitmap bitmap= ((BitmapDrawable)coverImage.getDrawable()).getBitmap();
            Bitmap bm  = blurBitmap(bitmap, 25);
            coverImage.setImageBitmap(bm);

        }

        nameView.setText(prefs.getString("studentName",""));
        // Joins standard and division with a dash: "8" and "B" give "8-B", and if both are missing
        // the label is just "-".
        classView.setText(prefs.getString("standard","")+"-"+prefs.getString("division",""));
        try {
            // The version comes from the installed package. If the lookup throws, the label keeps
            // whatever text the layout gave it.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    0);
            versionView.setText("Version : "+pInfo.versionName);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        drawerList = (RecyclerView) layout.findViewById(R.id.drawerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(linearLayoutManager);
        drawerList.setHasFixedSize(true);

        List<NavigationItem> drawerItems = getDrawerItems();
        DrawerAdapter drawerAdapter = new DrawerAdapter(getActivity(), drawerItems);
        drawerAdapter.setListener(this);
        drawerList.setAdapter(drawerAdapter);

        // Must come after setAdapter, because selectItem casts drawerList's adapter to highlight
        // the row. On first creation it selects position 0 and reports it to the activity.
        selectItem(selectedPosition);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });



        return layout;
    }
    /**
     * Copies the pixels into a new ARGB_8888 bitmap, so the allocations in blurBitmap match the
     * four-byte U8_4 element the blur is created with, whatever format the source has.
     */
    private Bitmap copyBitmap(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];

        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        Bitmap copyOfSourceBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        copyOfSourceBitmap.setPixels(pixels, 0, copyOfSourceBitmap.getWidth(), 0, 0, copyOfSourceBitmap.getWidth(), copyOfSourceBitmap.getHeight());

        return copyOfSourceBitmap;
    }

    /**
     * Applies the ScriptIntrinsicBlur intrinsic to a copy of the input; if making the copy throws,
     * the original bitmap is used as it is. Callers pass 25, the largest radius the intrinsic
     * accepts. A RenderScript context is created and destroyed on each call, and a new bitmap of
     * the same size is returned.
     */
    private Bitmap blurBitmap(Bitmap bmp, int radius) {
        try {
           bmp = copyBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(getActivity());

        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation inAlloc = Allocation.createFromBitmap(rs, bmp);
        Allocation outAlloc = Allocation.createFromBitmap(rs, out);

        intrinsicBlur.setInput(inAlloc);
        intrinsicBlur.setRadius(radius);
        intrinsicBlur.forEach(outAlloc);

        // The blur writes only into the output allocation, so this copies the result back into the
        // bitmap that is returned.
        outAlloc.copyTo(out);

        rs.destroy();

        return out;
    }


    /**
     * Called by the host with the drawer fragment's container id, the DrawerLayout and the toolbar
     * that carries the toggle. It must run before openDrawer, closeDrawer or a configuration
     * change, and before a selection can close the drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        // set up the drawerToggle, and put it on the tool bar
        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar,R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // The first opening is stored, so later launches no longer open the drawer
                // automatically.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Titles indexed by drawer position. Only position 1 passes the check below, so
                // closing the drawer after choosing the second entry is the only case that changes
                // the activity title and the main header text.
                String[]  strArray = {getString(R.string.my_dashboard),"Change Password","Add Account","Refresh App","Rate Us","Logout"};

                if (selectedPosition != 0 && selectedPosition != 2 && selectedPosition != 3
                        && selectedPosition != 4 && selectedPosition != 5) {
                    getActivity().setTitle(strArray[selectedPosition]);
                    MainActivity.headerText.setText(strArray[selectedPosition]);
                }

                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer and no state was restored, open it.
        if (!drawerLearned && !fromSavedState) {
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Sync the toggle once the drawer layout has been laid out.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Registers the toggle so that it receives open and close events, which runs the
        // overridden callbacks above.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Returns false before setUp has run, since drawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * This order fixes the positions: 0 dashboard, 1 change password, 2 add account, 3 refresh
     * app, 4 rate us, 5 logout. It matches the title array in onDrawerClosed.
     */
    public List<NavigationItem> getDrawerItems() {
        List<NavigationItem> items = new ArrayList<>();

        items.add(new NavigationItem(getString(R.string.my_dashboard), getResources().getDrawable(R.drawable.ic_menu_dashoard),0));
        items.add(new NavigationItem(getString(R.string.change_password), getResources().getDrawable(R.drawable.ic_menu_change_password),0));
        items.add(new NavigationItem(getString(R.string.add_account), getResources().getDrawable(R.drawable.ic_menu_profile),0));
        items.add(new NavigationItem(getString(R.string.refresh_app), getResources().getDrawable(R.drawable.ic_menu_refresh_app),0));
        items.add(new NavigationItem(getString(R.string.rate_us), getResources().getDrawable(R.drawable.ic_menu_your_voice),0));
        items.add(new NavigationItem(getString(R.string.logout), getResources().getDrawable(R.drawable.ic_menu_logout),0));

        return items;
    }

    /**
     * Skips closing the drawer while setUp has not run, and skips the callback after onDetach has
     * cleared it. drawerList must already have its adapter, so this cannot run before onCreateView
     * sets it.
     */
    private void selectItem(int position) {
        selectedPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callback != null) {
            callback.onItemSelected(selectedPosition);
        }
        DrawerAdapter drawerAdapter = (DrawerAdapter) drawerList.getAdapter();
        drawerAdapter.selectPosition(selectedPosition);
    }

    /**
     * Needs setUp to have assigned drawerLayout and fragmentContainerView.
     */
    public void openDrawer()
    {
        drawerLayout.openDrawer(fragmentContainerView);


    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(fragmentContainerView);

    }

    /**
     * Reads the same preferences as onCreateView to redraw the header, and needs the views created
     * there. Unlike onCreateView, it does not resize the cover image to 250 by 250 before
     * blurring.
     */
    public void refreshHeader()
    {
        if (!isAdded()) {
            return;
        }
        if(!prefs.getString("photo","").equals("")) {
            Picasso.with(getActivity()).load(prefs.getString("photo","")).into(coverImage, new Callback() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    Bitmap bitmap= ((BitmapDrawable)coverImage.getDrawable()).getBitmap();
                    Bitmap bm  = blurBitmap(bitmap, 25);
                    coverImage.setImageBitmap(bm);
                }

                @Override
                public void onError() {

                }
            });
            Picasso.with(getActivity()).load(prefs.getString("photo","")).into(profileImage);
        }else{
            coverImage.setImageResource(R.drawable.avatar);
            Bitmap bitmap= ((BitmapDrawable)coverImage.getDrawable()).getBitmap();
            Bitmap bm  = blurBitmap(bitmap, 25);
            coverImage.setImageBitmap(bm);
        }


        nameView.setText(prefs.getString("studentName",""));
        classView.setText(prefs.getString("standard","")+"-"+prefs.getString("division",""));

    }

    @Override
    public void onItemSelected(int position) {
        selectItem(position);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selections made after detach do not reach the old activity.
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle in step with the new configuration. drawerToggle exists only after
        // setUp has run.
        drawerToggle.onConfigurationChanged(newConfig);
    }
}

/*
 * Base fragment that keeps a MobileContent across creation and restore and reports itself to its
 * host. Content comes in through setArguments, is written to the saved state under CONTENT_KEY and
 * read back in onCreate, so it survives recreation. The host activity must implement INavigator,
 * because onStart casts it.
 */
package cz.sw.upis.upisand;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.sw.upis.upisand.model.MobileContent;

import java.lang.reflect.Field;

public abstract class UFragment extends Fragment {
    protected MobileContent mobileContent;
    public static String CONTENT_KEY = "MOBILE_CONTENT";

    protected INavigator getNavigator() {
        return (INavigator) getActivity();
    }

    public MobileContent getMobileContent() {
        return mobileContent;
    }

    public void setMobileContent(MobileContent content) {
        this.mobileContent = content;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);

        // args is null when a fragment added without arguments is restored; onCreate then reads the saved content.
        // The CONTENT_KEY entry is cast to MobileContent.
        if (args != null) setMobileContent((MobileContent) args.getSerializable(CONTENT_KEY));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CONTENT_KEY, mobileContent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            setMobileContent((MobileContent) savedInstanceState.getSerializable(CONTENT_KEY));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the navigator hears about the fragment again each time it
        // becomes visible.
        getNavigator().fragmentActivated(this);
    }

    /**
     * Looked up once when the class loads; stays null if the field does not exist, and nothing is
     * thrown.
     */
    private static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("FRAGMENT", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    /**
     * Needs the fragment to be attached, since getActivity is used; returns the default display's
     * width in pixels.
     */
    protected int getDispalyWidth(){
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();  // deprecated
    }
}

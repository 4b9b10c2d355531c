package com.calnevia.jtv.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calnevia.jtv.MyApplication;

/**
 * Keeps its own references to the host, set on attach and cleared on detach, so subclasses can
 * reach a Context through the getters below.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    private FragmentActivity mFragmentActivity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if(context instanceof FragmentActivity) {
            mFragmentActivity = (FragmentActivity)context;
        }
    }

    /**
     * The Context overload also calls this one when hosted by an activity, so both assign the same
     * values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("dds","dsd");
        mContext = activity;
        if(activity instanceof FragmentActivity) {
            mFragmentActivity = (FragmentActivity)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment does not keep the activity alive; the getters then use
        // their fallbacks.
        mFragmentActivity = null;
        mContext = null;
    }

    /**
     * Method to safely get the FragmentActivity object.
     * Returns the FragmentActivity while the Fragment is attached to one.
     * If not, it falls back to getActivity().
     * @return The FragmentActivity this Fragment is attached to, or the result of getActivity()
     */

    public final FragmentActivity getFragmentActivity() {
        if(mFragmentActivity!=null)
            return mFragmentActivity;
        return getActivity();
    }

    /**
     * Method to Safety Get Context Object of Fragment or Application
     * This Function will return Context of Fragment if attached with any context
     * If not, it will return Application's Context
     * @return Context Of Attached Context Or Applications Context
     */
    public final Context getFragmentContext() {
        // After detach this is the application context, which has no activity theme or task.
        if(mContext==null)
            return MyApplication.getAppContext();
        return mContext;
    }
}

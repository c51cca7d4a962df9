/*
 * Base page fragment: it keeps the attached Context, inflates the page layout each time a view is
 * created, and hands setup to three hooks called in a fixed order. Pages open further pages in the
 * same container view and close them by popping the back stack, and finishActivity ends the host
 * activity.
 */
package com.vallaria.support.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallaria.support.utils.ResourceUtil;

/**
 * Base of the SDK's pages. The view is inflated from getContentViewId(), then initDatas(),
 * initViews() and initListeners() run in that order.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resource lookups in findView; it is set before onCreateView runs.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false because the fragment manager adds the returned
        // view to the container itself.
        mRootView = inflater.inflate(getContentViewId(), container, false);
        initDatas();
        initViews();
        initListeners();
        return mRootView;
    }

    protected abstract int getContentViewId();

    protected abstract void initDatas();

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * The view with that id name in this page's layout.
     */
    protected View findView(String idName) {
        // Searches only this page's own view tree, not the whole activity.
        return mRootView.findViewById(ResourceUtil.findViewIdByName(mContext, idName));
    }

    /**
     * Opens the fragment over this page in the same container; Back or finishFragment returns.
     */
    protected void startFragment(Fragment fragment, String tag) {
        // The container is read from the parent of this page's view, so the new page lands in
        // whichever container holds this one; this works only after the view is attached.
        int containerId = ((View) mRootView.getParent()).getId();
        getFragmentManager().beginTransaction()
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    protected void finishFragment() {
        // Pops the top back-stack entry, which is not this page if another page was started after
        // it.
        getFragmentManager().popBackStack();
    }

    protected void finishActivity() {
        getActivity().finish();
    }
}

/*
 * Shows the slide menu layout and adds no behavior of its own to the base Fragment.
 */
package com.rennera.security.virusguard.ui.fragments;

import com.rennera.security.virusguard.R;

public class SlideMenuFragment extends Fragment {

    @Override
    protected int getContentView() {
        return R.layout.fragment_slide_menu;
    }
}

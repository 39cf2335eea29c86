/*
 * Template for fragments with one layout: onCreateView inflates getLayout() once into the shared
 * content field, then calls constructViews.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FallameBaseFragment extends BaseFragment {


    public abstract int getLayout();

    public abstract void constructViews();


    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {

        if (content == null) {
            content = (ViewGroup) layoutInflater.inflate(getLayout(),
                    viewGroup,
                    false);
        }
        // Runs on every view creation, even when content is reused, so subclasses bind views and
        // listeners again.
        constructViews();


        return content;
    }
}

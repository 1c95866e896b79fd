/*
 * Shows one bundled HTML help page in a WebView, chosen by the integer HELP_NO argument: a value n
 * loads asset help_n.htm. The arguments must be set before the view is created.
 */
package com.rj.radkit.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rj.radkit.R;

public class HelpFragment extends Fragment {

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // Needs the argument bundle to be set. A missing key reads as 0.
        int helpNo = getArguments().getInt("HELP_NO");

        View view = inflater.inflate(R.layout.fragment_help, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/help_" + String.valueOf(helpNo) + ".htm");
        return view;
    }
}

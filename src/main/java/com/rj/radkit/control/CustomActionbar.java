/*
 * Installs a shared custom layout as the support action bar of an AppCompat activity and wires up
 * its settings, inbox, help and delete buttons. setView must run first on each screen. It stores
 * the activity in a static field, attaches click handlers, and shows or hides buttons by the
 * activity's simple class name. updateView then refreshes the unread-message badge on the inbox
 * button from the Inbox count. The context and button fields are static, so they hold whatever the
 * most recent call found.
 */
package com.rj.radkit.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.radkit.R;
import com.rj.radkit.activity.InboxActivity;
import com.rj.radkit.activity.SettingsActivity;
import com.rj.radkit.data.Inbox;

import java.util.Arrays;
import java.util.List;

public class CustomActionbar {
    /**
     * Overwritten by each setView call, so the settings and inbox handlers start their activity
     * from whichever screen called setView last.
     */
    static Context context;

    /**
     * Reassigned on every setView, and btnInbox also on every updateView.
     */
    public static RelativeLayout btnSettings, btnInbox, btnHelp, btnDelete;

    /**
     * The screens that show the help button, in the order of their assets help_1.htm to help_4.htm.
     */
    static final List<String> HELP_SCREENS = Arrays.asList("MainActivity", "OutputsActivity",
            "SettingsActivity", "InboxActivity");

    public static void setView(Context contxt) {
        context = contxt;
        final ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setCustomView(R.layout.custom_actionbar);//load your layout
        actionBar.setDisplayShowCustomEnabled(true);//show it

        // Assumes the custom view's parent is a Toolbar. Zeroing its insets removes the default
        // start gap, so the custom layout spans the full width.
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        View view = actionBar.getCustomView();
        // setLayoutDirection exists only from API 17. Forcing LTR keeps the button order fixed in
        // right-to-left locales.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        btnSettings = (RelativeLayout) view.findViewById(R.id.btnActionSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            }
        });

        btnInbox = (RelativeLayout) view.findViewById(R.id.btnActionInbox);
        btnInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InboxActivity.class);
                context.startActivity(intent);
            }
        });

        btnDelete = (RelativeLayout) view.findViewById(R.id.btnActionDelete);
        btnHelp = (RelativeLayout) view.findViewById(R.id.btnActionHelp);
        // This activity, not the static context, which a later screen may have replaced.
        final AppCompatActivity activity = (AppCompatActivity) contxt;
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // indexOf gives 0 to 3 for the listed screens, so HELP_NO is 1 to 4; for example
                // InboxActivity gives 4. A screen not in the list gets -1 + 1 = 0.
                arguments.putInt("HELP_NO", HELP_SCREENS.indexOf(activity.getClass().getSimpleName()) + 1);
                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setArguments(arguments);
                // The help page is stacked over the activity's content and put on the back stack,
                // so Back removes it.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, helpFragment).addToBackStack(null).commit();
            }
        });

        // SettingsActivity keeps the layout's default visibility. Any screen not named here also
        // keeps it.
        if (!context.getClass().getSimpleName().equals("SettingsActivity")) {
            if (context.getClass().getSimpleName().equals("InboxActivity")) {
                btnInbox.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
            } else if (context.getClass().getSimpleName().equals("ShowMessageActivity")) {
                btnSettings.setVisibility(View.GONE);
                btnInbox.setVisibility(View.GONE);
                btnHelp.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                // With the other buttons gone, delete is pinned to the right edge.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                btnDelete.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Needs setView to have run on this activity first, since it reads the custom view. A count of
     * 0 hides the badge, and 3 shows "3".
     */
    public static void updateView(Context context) {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        btnInbox = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.btnActionInbox);
        TextView txtMessagesNew = (TextView) btnInbox.findViewById(R.id.txtMessagesNew);

        Inbox inbox = Inbox.getInstance(context);

        int unreadCount = inbox.getUnreadCount();
        if (unreadCount == 0) {
            txtMessagesNew.setVisibility(View.GONE);
        } else {
            txtMessagesNew.setVisibility(View.VISIBLE);
            txtMessagesNew.setText(String.valueOf(unreadCount));
        }

    }

}

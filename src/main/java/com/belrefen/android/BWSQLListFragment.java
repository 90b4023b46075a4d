package com.belrefen.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BWSQLListFragment extends ListFragment {

    private RunDatabaseHelper mRunDatabaseHelper;
    private RunDatabaseHelper.BWUserCursor mCursor;

    @Override
    public void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);

        // The fragment is attached by onCreate, so getActivity is not null here.
        mRunDatabaseHelper = new RunDatabaseHelper(super.getActivity());

        mCursor = mRunDatabaseHelper.queryBWUsers();

        BWUserCursorAdapter adapter = new BWUserCursorAdapter(super.getActivity(), mCursor);
        setListAdapter(adapter);

    }


    private static class BWUserCursorAdapter extends CursorAdapter {

        private RunDatabaseHelper.BWUserCursor mBWUserCursor;

        public BWUserCursorAdapter(Context context, RunDatabaseHelper.BWUserCursor cursor) {
            // Flags 0 means no auto requery and no content observer, so the list does not refresh
            // by itself.
            super (context, cursor, 0);
            // This is the same cursor the adapter moves to each row before bindView, so the typed
            // reference sees that row.
            mBWUserCursor = cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This layout's root is a TextView, which bindView relies on when it casts. The
            // ListView attaches the row itself.
            return inflater.inflate(android.R.layout.simple_list_item_1,
                    parent,
                    false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            BWUser bwuser = mBWUserCursor.getBWUser();

            TextView showBWUserID = (TextView) view;
            // Each row shows its user: cell_text, then the name and email.
            String cellText = context.getString(R.string.cell_text);
            showBWUserID.setText(cellText + ": " + bwuser.getBWUserName() + " (" + bwuser.getBWUserEmail() + ")");
        }
    }
}

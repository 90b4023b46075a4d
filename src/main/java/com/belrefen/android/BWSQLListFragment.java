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

        // THE FRAGMENT IS ATTACHED BY ONCREATE, SO GETACTIVITY IS NOT NULL HERE.
        mRunDatabaseHelper = new RunDatabaseHelper(super.getActivity());

        mCursor = mRunDatabaseHelper.queryBWUsers();

        BWUserCursorAdapter adapter = new BWUserCursorAdapter(super.getActivity(), mCursor);
        setListAdapter(adapter);

    }


    private static class BWUserCursorAdapter extends CursorAdapter {

        private RunDatabaseHelper.BWUserCursor mBWUserCursor;

        public BWUserCursorAdapter(Context context, RunDatabaseHelper.BWUserCursor cursor) {
            // FLAGS 0 MEANS NO AUTO REQUERY AND NO CONTENT OBSERVER, SO THE LIST DOES NOT REFRESH
            // BY ITSELF.
            super (context, cursor, 0);
            // THIS IS THE SAME CURSOR THE ADAPTER MOVES TO EACH ROW BEFORE BINDVIEW, SO THE TYPED
            // REFERENCE SEES THAT ROW.
            mBWUserCursor = cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // THIS LAYOUT'S ROOT IS A TEXTVIEW, WHICH BINDVIEW RELIES ON WHEN IT CASTS. THE
            // LISTVIEW ATTACHES THE ROW ITSELF.
            return inflater.inflate(android.R.layout.simple_list_item_1,
                    parent,
                    false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            BWUser bwuser = mBWUserCursor.getBWUser();

            TextView showBWUserID = (TextView) view;
            // EACH ROW SHOWS ITS USER: CELL_TEXT, THEN THE NAME AND EMAIL.
            String cellText = context.getString(R.string.cell_text);
            showBWUserID.setText(cellText + ": " + bwuser.getBWUserName() + " (" + bwuser.getBWUserEmail() + ")");
        }
    }
}
